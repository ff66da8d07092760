package widget;

import android.graphics.Canvas;

import com.game.core.GameBean;

/**
 * The menu's scrolling strip: the scene steps frame and counter through its phases and draws the
 * cells at the scrolled positions.
 */
public final class GameSprite extends GameButton {
    public int frame;
    public int counter;
    public int duration;

    public GameSprite(GameBean game) {
        super(game);
    }

    public final void draw(Canvas canvas, int index, int dx, int dy) {
        // A zero width makes drawImage use the image's own size; anchor 0 is top-left.
        drawImage(canvas, index, dx, dy, 0, 0, 0);
    }
}
