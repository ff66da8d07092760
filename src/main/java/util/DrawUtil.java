package util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class DrawUtil {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int RIGHT = 8;
    public static final int BOTTOM = 32;

    /**
     * Draws the drawable in a w x h pixel box whose anchor point (top-left unless the anchor bits
     * say centre, right or bottom) is at x, y.
     */
    public static void drawImage(Canvas canvas, Drawable drawable, int x, int y, int w, int h, int anchor) {
        // When both bits are set, centring wins over RIGHT, and VCENTER wins over BOTTOM.
        if ((anchor & HCENTER) != 0) {
            // For example, x 100 and w 41 give a left edge of 80; integer division drops the odd
            // pixel.
            x -= w / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & BOTTOM) != 0) {
            y -= h;
        }
        drawable.setBounds(x, y, x + w, y + h);
        drawable.draw(canvas);
    }
}
