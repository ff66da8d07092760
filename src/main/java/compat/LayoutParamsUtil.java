package compat;

import android.view.WindowManager;

public abstract class LayoutParamsUtil {

    /** Lets the window lay out into the display cutout on the short edges. */
    public static void applyCutoutMode(WindowManager.LayoutParams attrs) {
        // layoutInDisplayCutoutMode exists from API 28, so older releases must not reach here.
        setCutoutMode(attrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    public static void setCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }
}
