package widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.ui.layout.LayoutConstants;

import com.game.core.GameBean;

import engine.ProfileImage;

/**
 * State 1 shows the label's text right-aligned at its position, state 2 centred, states 3 to 6 the
 * talkie screen's messages.
 */
public final class TextLabel extends GameButton {
    public String text;

    public TextLabel(GameBean game) {
        super(game);
    }

    public final void draw(Canvas canvas) {
        String shown;
        // States above 6 also show labelQ.
        if (state == 0) {
            return;
        } else if (state <= 2) {
            shown = text;
        } else if (state == 3) {
            shown = LayoutConstants.labelY;
        } else if (state == 4) {
            shown = LayoutConstants.labelB;
        } else if (state == 5) {
            shown = LayoutConstants.labelM;
        } else {
            shown = LayoutConstants.labelQ;
        }
        // A fresh white paint on each draw, so its size and alignment changes affect nothing else.
        ProfileImage paint = getPaint(0);
        // Only state 1 uses a single unit of size and right alignment; the others get drawText's
        // double size, centred.
        if (state == 1) {
            paint.setTextSize(screen.unit);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(shown, x * screen.scaleX, y * screen.scaleY, paint);
        } else {
            drawText(canvas, shown, x, y, paint);
        }
    }
}
