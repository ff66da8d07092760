package widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.core.GameBean;

/**
 * State 1 is a ring of dots turning around the position, state 2 a panel of text lines.
 */
public final class Spinner extends GameButton {
    public int[][] points;
    public float angle;
    public float angleStep;

    public Spinner(GameBean game) {
        super(game);
    }

    /** A w x h design-size panel centred on the given design point. */
    public final void drawPanel(Canvas canvas, int cx, int cy, int w, int h, Paint paint) {
        // Corner radius is unit both ways. An odd w loses one unit: w 101 spans 100.
        canvas.drawRoundRect((cx - w / 2) * screen.scaleX, (cy - h / 2) * screen.scaleY,
                (cx + w / 2) * screen.scaleX, (cy + h / 2) * screen.scaleY, screen.unit, screen.unit, paint);
    }
}
