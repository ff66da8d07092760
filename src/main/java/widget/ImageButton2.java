package widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

/**
 * An image without a pressed look: kind 0 shows the background (state 0) or the title (state 1),
 * kind 1 the link buttons (states 1 and 2).
 */
public final class ImageButton2 extends GameButton {
    public final int kind;

    public ImageButton2(GameBean game, int kind) {
        super(game);
        this.kind = kind;
    }

    public final void draw(Canvas canvas) {
        if (kind == 0 && state == 0) {
            // The full 1280 x 752 design screen from the origin; x and y are not used.
            drawImage(canvas, 0, 0, 0, 1280, 752, 0);
        } else {
            // Kind 1 maps states 1 and 2 to images 3 and 4; kind 0 maps state 1 to image 1.
            drawImage(canvas, kind * 2 + state, x, y, width, height, 0);
        }
    }
}
