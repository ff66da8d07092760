// Stand-in for the Google Mobile Ads SDK: a load error.
package adbase;

public final class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
