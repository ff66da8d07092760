/*
 * Draws a hue ring around a knob and turns touches into a color choice: touching the ring recolors
 * the knob with the hue under the finger, and a press that starts and ends on the knob reports
 * that color to listener. ringPaint and knobPaint must be set before measuring, and onMeasure must
 * run before onDraw because it creates ringBounds and sets the sizes.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/** A circular color wheel. */
public final class ColorWheelView extends View {

    public OnColorSelectedListener listener;

    public float centerX;
    public float centerY;
    public Paint ringPaint;
    public RectF ringBounds;
    public Paint knobPaint;
    public float knobRadius;
    /**
     * pressed marks a gesture that began on the knob; highlighted says whether the finger is still
     * inside it.
     */
    public boolean pressed;
    public boolean highlighted;

    public ColorWheelView(Context context) { super(context); }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.translate(centerX, centerY);
        canvas.drawOval(ringBounds, ringPaint);
        canvas.drawCircle(0, 0, knobRadius, knobPaint);
        // The outline reuses knobPaint, and setAlpha alters its color, so the color and FILL style
        // are restored afterwards.
        if (pressed) {
            int selectedColor = knobPaint.getColor();
            knobPaint.setStyle(Paint.Style.STROKE);
            knobPaint.setAlpha(highlighted ? 0xFF : 0x80);
            canvas.drawCircle(0, 0, knobRadius + knobPaint.getStrokeWidth(), knobPaint);
            knobPaint.setStyle(Paint.Style.FILL);
            knobPaint.setColor(selectedColor);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        centerX = width / 2;
        centerY = height / 2;
        int diameter = width > height ? height : width;
        ringPaint.setStrokeWidth(diameter / 6);
        knobPaint.setStrokeWidth(diameter / 30);
        knobRadius = diameter / 6;
        // Ring radius to the stroke centre, so the stroke's outer edge meets the shorter side: a
        // 300 px side gives stroke 50, r 125, and a ring from 100 to 150.
        float r = (diameter - ringPaint.getStrokeWidth()) * 0.5F;
        ringBounds = new RectF(-r, -r, r, r);
        setMeasuredDimension(width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        boolean inKnob = Math.sqrt(dx * dx + dy * dy) <= knobRadius;
        switch (event.getAction()) {
            // A down outside the knob falls through to the move case, so a tap on the ring picks a
            // hue at once.
            case MotionEvent.ACTION_DOWN:
                pressed = inKnob;
                if (pressed) {
                    highlighted = true;
                    invalidate();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    if (highlighted != inKnob) {
                        highlighted = inKnob;
                    } else {
                        break;
                    }
                } else {
                    // atan2 yields -0.5 to 0.5 of a turn, so negatives wrap: straight up gives
                    // -0.25, then 0.75.
                    float hue = (float) Math.atan2(dy, dx) / 6.283185F;
                    if (hue < 0) {
                        hue += 1;
                    }
                    knobPaint.setColor(ColorPickerDialog.hueToColor(hue));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    if (inKnob) {
                        listener.onColorSelected(knobPaint.getColor());
                    }
                    pressed = false;
                    invalidate();
                }
                break;
        }
        return true;
    }
}
