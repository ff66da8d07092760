/*
 * Panel window that drops from its starting y to a fifth of the screen height in three steps, then
 * stays put. Sub-state 3, set by FloatingButtonView on a drop, makes each draw ask the service to
 * remove the panel.
 */
package app.talkie.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import com.game.window.TalkieService;

public final class StatefulOverlayView extends View
{
  public CharIconPainter renderer;
  public WindowManager windowManager;
  public int subState;
  public int target;
  public int step;
  public TalkieService service;
  public OverlayParams params;

  public StatefulOverlayView(Context context)
  {
    super(context);
  }

  /**
   * Exposes the renderer that FloatingButtonView sets to mode 3 while the button overlaps its
   * target and to mode 2 otherwise.
   */
  public CharIconPainter getRemove()
  {
    return this.renderer;
  }

  public int getSubState()
  {
    return this.subState;
  }

  @Override
  public final void onDraw(Canvas canvas)
  {
    switch (this.subState)
    {
      case 0:
        // A screen height of 1920 gives target 384 and step 128, so from y 0 the panel arrives in
        // three frames.
        this.target = (this.params.screenHeight / 5);
        this.step = (this.target / 3);
        this.subState = 1;
        break;
      case 1:
        WindowManager.LayoutParams params = this.params.slideParams;
        int ny = params.y + this.step;
        if (ny >= this.target) {
          params.y = this.target;
          this.subState = 2;
        } else {
          params.y = ny;
        }
        this.windowManager.updateViewLayout(this, params);
        break;
      case 3:
        this.service.removePanel();
        break;
    }

    this.renderer.draw(canvas);
    invalidate();
  }

  public void setSubState(int sub)
  {
    this.subState = sub;
  }
}
