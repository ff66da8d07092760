package app.ui;

import callback.ColorPickerHandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Bundle;

/** A dialog that lets the user pick a color from a color wheel. */
public final class ColorPickerDialog extends Dialog {

    // Gradient along the outer ring (color hues from 0 to 360 degrees).
    public static final int[] hueColors = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    public OnColorSelectedListener listener;
    public int initialColor;

    public ColorPickerDialog(Context context) { super(context); }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wheel reports to this handler, which passes the color on to the listener field.
        final OnColorSelectedListener handler = new ColorPickerHandler(this);
        final ColorWheelView wheel = new ColorWheelView(getContext());
        wheel.listener = handler;
        // The first and last entries are equal so the sweep joins without a seam.
        SweepGradient wheelShader = new SweepGradient(0, 0, hueColors, null);
        Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setShader(wheelShader);
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheel.ringPaint = wheelPaint;
        Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The knob starts at the initial color until a touch sets a hue.
        knobPaint.setColor(initialColor);
        wheel.knobPaint = knobPaint;
        setContentView(wheel);
        setTitle("Pick a Color");
    }

    /** Converts from hue [0.0 .. 1.0] to color in the hue gradient representation. */
    public static int hueToColor(float hue) {
        // Clamps out-of-range hues so the index below stays inside the array.
        if (hue <= 0) {
            return hueColors[0];
        }
        if (hue >= 1) {
            return hueColors[hueColors.length - 1];
        }
        // Scales hue across the six segments between seven stops. Example: hue 0.25 gives index
        // 1.5, halfway between entries 1 and 2.
        float index = hue * (hueColors.length - 1);
        int a = (int) index;
        int b = a + 1;
        float k = index - a;
        int c1 = hueColors[a];
        int c2 = hueColors[b];
        int ac = Color.alpha(c1);
        // Each channel is interpolated on its own and rounded, so the result stays within 0..255.
        int ak = Math.round(k * (Color.alpha(c2) - ac));
        int rc = Color.red(c1);
        int rk = Math.round(k * (Color.red(c2) - rc));
        int gc = Color.green(c1);
        int gk = Math.round(k * (Color.green(c2) - gc));
        int bc = Color.blue(c1);
        int bk = Math.round(k * (Color.blue(c2) - bc));
        return Color.argb(ac + ak, rc + rk, gc + gk, bc + bk);
    }
}
