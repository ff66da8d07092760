package widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import cache.ResourceCache;

import com.game.core.GameBean;

import engine.ProfileImage;
import engine.ScreenSize;

import util.DrawUtil;

/**
 * A widget at a design position with a clip rectangle; state 0 hides it, other states choose its
 * look. Positions and sizes are in the 1280 x 752 design space and scaled when drawn.
 */
public class GameButton {
    /** Image index of each button state; states without an image draw nothing. */
    public static final int[] STATE_IMAGES = {-1, 5, 6, 7, -1, 8, 9, 10, 11, 12, 32};
    /**
     * 0 white, 1 black, 2 pressed shade, 6 panel, 7 panel text, 8 to 15 the spinner dots from faint
     * to bright.
     */
    public static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, 0x80000000, Color.YELLOW, Color.GRAY, Color.DKGRAY, 0xE0303040,
            Color.WHITE, 0x20FFFFFF, 0x40FFFFFF, 0x60FFFFFF, 0x80FFFFFF, 0xA0FFFFFF, 0xC0FFFFFF,
            0xE0FFFFFF, 0xFFFFFFFF
    };

    public GameBean game;
    public final ScreenSize screen;
    public final ResourceCache images;
    public int x;
    public int y;
    public int width;
    public int height;
    public int state;
    public boolean clicked;
    /** A colour band drawn along the button's bottom when set. */
    public ProfileImage image;

    public GameButton(GameBean game) {
        this.game = game;
        this.screen = game.screen;
        this.images = game.resourceCache;
    }

    public final void setPosition(int[] point) {
        x = point[0];
        y = point[1];
    }

    public final void setBounds(int[] clipRect) {
        // Only the size is taken; the position comes from setPosition, and clipRect[0] and [1] are
        // ignored.
        width = clipRect[2];
        height = clipRect[3];
    }

    public final void setState(int state) {
        this.state = state;
    }

    /** Hidden widgets take no touches. */
    public final boolean contains(int px, int py) {
        // Half-open box: x + width is outside, so widgets that touch edge to edge never both
        // match.
        return state != 0 && px >= x && px < x + width && py >= y && py < y + height;
    }

    /** Each click flips the flag, so a second click clears a click the scene has not handled. */
    public final void click() {
        clicked = !clicked;
    }

    public final ProfileImage getPaint(int index) {
        // The index must be 0 to 15. Each call makes a new paint, so callers may change it freely.
        return new ProfileImage(PALETTE[index]);
    }

    /**
     * Draws image index at a design position; a zero size takes the image's own size.
     */
    public final void drawImage(Canvas canvas, int index, int dx, int dy, int w, int h, int anchor) {
        Drawable drawable = images.getDrawable(index);
        // Only w is checked: w 0 replaces h too, even when h was given.
        if (w == 0) {
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();
        }
        // Scaled after the size is chosen, so intrinsic sizes are treated as design units as well.
        DrawUtil.drawImage(canvas, drawable, (int) (dx * screen.scaleX), (int) (dy * screen.scaleY),
                (int) (w * screen.scaleX), (int) (h * screen.scaleY), anchor);
    }

    /** Draws text at a design position, its size in design units of 20 pixels. */
    public final void drawText(Canvas canvas, String text, int dx, int dy, Paint paint) {
        paint.setTextSize(2 * screen.unit);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment: dx is the middle of the text and dy its baseline.
        canvas.drawText(text, dx * screen.scaleX, dy * screen.scaleY, paint);
    }

    public final void drawButton(Canvas canvas) {
        if (state == 0) {
            return;
        }
        // state indexes STATE_IMAGES, so it must be 1 to 10 here; anchor 0 is top-left.
        drawImage(canvas, STATE_IMAGES[state], x, y, width, height, 0);
        if (image != null) {
            // The band is inset 10 units on each side and spans 20 to 8 units above the bottom, so
            // it is 12 units tall.
            canvas.drawRect((x + 10) * screen.scaleX, (y + height - 20) * screen.scaleY,
                    (x + width - 10) * screen.scaleX, (y + height - 8) * screen.scaleY, image);
        }
        // Drawn last, so the pressed shade covers both the image and the band.
        if (clicked) {
            canvas.drawRect(x * screen.scaleX, y * screen.scaleY, (x + width) * screen.scaleX,
                    (y + height) * screen.scaleY, getPaint(2));
        }
    }
}
