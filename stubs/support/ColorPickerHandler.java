// Stand-in for the Google Mobile Ads SDK: the ad request builder.
package support;

public final class ColorPickerHandler {
    public final int mode;

    public ColorPickerHandler(int mode) {
        this.mode = mode;
    }
}
