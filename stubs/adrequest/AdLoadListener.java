// Stand-in for the Google Mobile Ads SDK: an ad request made by its builder.
package adrequest;

import support.ColorPickerHandler;

public final class AdLoadListener {
    public final ColorPickerHandler builder;

    public AdLoadListener(ColorPickerHandler builder) {
        this.builder = builder;
    }
}
