package app.talkie.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.core.GameBean;

import engine.ProfileImage;

import util.DrawUtil;

/**
 * Draws one overlay window by mode: 1 main icon, 2 remove panel, 3 remove panel under the icon,
 * 4 new-peer icon, 5 recorder, 6 mini icon, 8 playing, 9 lag. Images fill the window.
 */
public final class CharIconPainter
{
  public final GameBean game;
  public int mode;

  // modes 4 and 5 only: the window size, the text, its paints and baseline
  public String label;
  public String text;
  public int width;
  public int height;
  public ProfileImage avatar;
  public Paint fillPaint;
  public Paint strokePaint;
  public float baseline;

  public CharIconPainter(GameBean game)
  {
    this.game = game;
  }

  public final void setMode(int mode)
  {
    this.mode = mode;
  }

  public final void draw(Canvas canvas)
  {
    // Modes 0 and 7 draw nothing.
    switch (this.mode)
    {
      case 1:
        // Indexes into ResourceCache.IMAGES: 13 icon_main, 15 remove_panel, 17
        // remove_panel_active, 16 icon_mini, 14 recorder, 33 icon_play, 34 icon_lag.
        drawImage(canvas, 13, canvas.getWidth(), canvas.getHeight());
        break;
      case 2:
        drawImage(canvas, 15, canvas.getWidth(), canvas.getHeight());
        break;
      case 3:
        drawImage(canvas, 17, canvas.getWidth(), canvas.getHeight());
        break;
      case 4:
        // A circle in the peer's colour with the initial centred on it.
        canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, avatar);
        drawText(canvas, label, height / 2);
        break;
      case 5:
        // The recorder image fills the top half, the seconds are centred in the bottom half.
        drawImage(canvas, 14, width, height / 2);
        drawText(canvas, text, height * 3 / 4);
        break;
      case 6:
        drawImage(canvas, 16, canvas.getWidth(), canvas.getHeight());
        break;
      case 8:
        drawImage(canvas, 33, canvas.getWidth(), canvas.getHeight());
        break;
      case 9:
        drawImage(canvas, 34, canvas.getWidth(), canvas.getHeight());
        break;
    }
  }

  private void drawImage(Canvas canvas, int index, int w, int h)
  {
    DrawUtil.drawImage(canvas, game.resourceCache.getDrawable(index), 0, 0, w, h, 0);
  }

  private void drawText(Canvas canvas, String value, int centreY)
  {
    // The white stroke goes first so the black fill stays on top of its outline.
    canvas.drawText(value, width / 2, centreY + baseline, strokePaint);
    canvas.drawText(value, width / 2, centreY + baseline, fillPaint);
  }
}
