/*
 * Splash scene that fades an image in over a filled background, holds it briefly, fades it out,
 * then requests scene 2. update advances the scene's own state while onTick moves the overlay's
 * alpha and flips the overlay state when a fade ends, so each waits on the other.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import util.DrawUtil;
import com.game.core.GameBean;
import engine.ProfileImage;
import engine.GameState;
import engine.ScreenSize;
import widget.FadeOverlay;

public final class FadeScreen extends GameState {
    public int frameCount;
    public FadeOverlay fadeOverlay;

    public FadeScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public final void init() {
        FadeOverlay overlay = new FadeOverlay(game, 0);
        overlay.game = game;
        fadeOverlay = overlay;
    }

    @Override
    public final void update() {
        // Scene states: 0 starts the fade-in, 1 waits for the overlay to reach full alpha, 2 holds
        // for five update calls, 3 waits for the fade-out to finish.
        if (state == 0) {
            fadeOverlay.setState(2);
            state = 1;
        } else if (state == 1) {
            if (fadeOverlay.state == 1) {
                fadeOverlay.setState(1);
                state = 2;
            }
        } else if (state == 2) {
            frameCount++;
            if (frameCount == 5) {
                fadeOverlay.setState(3);
                state = 3;
            }
        } else if (state == 3) {
            if (fadeOverlay.state == 4) {
                game.nextScene = 2;
            }
        }
    }

    @Override
    public final void onTick(long elapsedTime) {
        if (fadeOverlay.state == 2) {
            int alpha = fadeOverlay.alpha;
            // Alpha changes by elapsed milliseconds divided by 8: a 16 ms tick adds 2, so going
            // from 0 to 255 takes about 128 ticks, roughly two seconds.
            alpha += (int)(elapsedTime / 8);
            if (alpha <= 255) {
                fadeOverlay.alpha = alpha;
            } else {
                // Overshoot is clamped and the overlay moves to state 1 after fading in or to
                // state 4 after fading out, which update polls.
                fadeOverlay.alpha = 255;
                fadeOverlay.state = 1;
            }
        } else if (fadeOverlay.state == 3) {
            int alpha = fadeOverlay.alpha;
            alpha -= (int)(elapsedTime / 8);
            if (alpha >= 0) {
                fadeOverlay.alpha = alpha;
            } else {
                fadeOverlay.alpha = 0;
                fadeOverlay.state = 4;
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        int overlayState = fadeOverlay.state;
        if (overlayState == 1
                || overlayState == 2
                || overlayState == 3) {
            ProfileImage paint = fadeOverlay.getPaint(1);
            ScreenSize screen = fadeOverlay.game.screen;
            canvas.save();
            canvas.drawRect(0.0F, 0.0F, screen.width, screen.height, paint);
            canvas.restore();
            int x = fadeOverlay.x;
            int y = fadeOverlay.y;
            int alpha = fadeOverlay.alpha;
            Drawable drawable = fadeOverlay.images.getDrawable(2);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setAlpha(alpha);
            DrawUtil.drawImage(canvas, drawable, x, y, width, height, fadeOverlay.anchor);
            // Alpha is reset so later draws of the same drawable are not left faded.
            drawable.setAlpha(255);
        }
    }
}
