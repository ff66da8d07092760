// Stand-in for the sign-in service: the sign-in options builder.
package builder;

public final class OptionsBuilder {
    public final int mode;

    public OptionsBuilder(int mode) {
        this.mode = mode;
    }
}
