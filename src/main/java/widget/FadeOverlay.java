package widget;

import android.graphics.Canvas;
import android.graphics.Color;

import com.game.core.GameBean;

import engine.ProfileImage;

import util.DrawUtil;

/**
 * A black cover over the scene: state 3 fades it out (the scene appears) and ends in state 0,
 * state 1 fades it in and ends in state 2. The logo scene drives alpha itself and draws its image
 * centred on the screen.
 */
public final class FadeOverlay extends GameButton {
    public int alpha;
    public int anchor;

    public FadeOverlay(GameBean game) {
        this(game, 255);
    }

    public FadeOverlay(GameBean game, int alpha) {
        super(game);
        this.alpha = alpha;
        // The centre of the screen, in screen pixels, with the anchor bits set below.
        this.x = screen.width / 2;
        this.y = screen.height / 2;
        this.anchor = DrawUtil.HCENTER | DrawUtil.VCENTER;
    }

    /** The cover moves one alpha step for every 2 ms, so a fade takes about half a second. */
    public final void onTick(long elapsedMs) {
        // Integer division: a tick under 2 ms moves nothing, and 510 ms of ticks take alpha from
        // 255 to 0.
        int step = (int) (elapsedMs / 2);
        if (state == 3) {
            alpha -= step;
            // Clamped so Color.argb always gets an alpha within 0 to 255.
            if (alpha <= 0) {
                alpha = 0;
                state = 0;
            }
        } else if (state == 1) {
            alpha += step;
            if (alpha >= 255) {
                alpha = 255;
                state = 2;
            }
        }
    }

    public final void draw(Canvas canvas) {
        // A fully transparent cover is not drawn at all.
        if (alpha > 0) {
            canvas.drawRect(0, 0, screen.width, screen.height, new ProfileImage(Color.argb(alpha, 0, 0, 0)));
        }
    }
}
