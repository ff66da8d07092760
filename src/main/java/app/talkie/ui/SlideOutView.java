/*
 * Animates a window along hiddenParams toward targetX and targetY, one step per frame, then pauses
 * and removes itself from the window manager.
 */
package app.talkie.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

public final class SlideOutView extends View
{
  public int state;
  public int frameCount;
  public int stepX;
  public int stepY;
  public int targetX;
  public int targetY;

  public CharIconPainter renderer;
  public WindowManager windowManager;
  public OverlayParams params;

  public SlideOutView(Context context)
  {
    super(context);
  }

  @Override
  public final void onDraw(Canvas canvas)
  {
    switch (state)
    {
      case 0:
        state = 1;
        break;
      case 1:
        WindowManager.LayoutParams params = this.params.hiddenParams;
        // Only x decides arrival: once x would reach targetX, both coordinates snap to the target.
        // From x 0 with stepX 50 and targetX 120, the steps are 50, 100, 120.
        int nx = params.x + stepX;
        int ny = params.y + stepY;
        if (nx >= targetX)
        {
          nx = targetX;
          ny = targetY;
        }
        params.x = nx;
        params.y = ny;
        windowManager.updateViewLayout(this, params);
        if (nx == targetX)
        {
          frameCount = 0;
          state = 2;
        }
        break;
      case 2:
        // Pauses 20 frames after arriving before removal; the renderer still draws on the removal
        // frame.
        if (frameCount < 20)
          frameCount += 1;
        else
          windowManager.removeView(this);
        break;
    }

    renderer.draw(canvas);
    invalidate();
  }
}
