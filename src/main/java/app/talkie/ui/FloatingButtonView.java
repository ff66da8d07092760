/*
 * A draggable overlay button with two modes: mode 0 moves the window in params.mainParams and
 * measures with miniIconWidth, while any other mode uses bubbleParams and itemWidth. A single
 * state value drives both touch handling and drawing. State 0 sets the renderer mode on the first
 * draw, 1 is idle, 2 dragging and 3 sliding to a screen edge, while 4 and 5 wait for a press or a
 * release in the non-zero mode. Touches move the window through moveBy, show the service's panel
 * and flag its remove icon. On release the button either posts a service message or starts the
 * edge slide, which onDraw animates one step per frame.
 */
package app.talkie.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.game.window.TalkieService;

public final class FloatingButtonView extends View
{
  /**
   * 0 selects the main icon's layout params and any other value selects the bubble's; it is fixed
   * at construction.
   */
  public final int mode;
  public OverlayParams params;
  public CharIconPainter renderer;
  public WindowManager windowManager;
  public TalkieService service;

  /**
   * Raw screen coordinates of the last handled touch. Each move applies the difference and then
   * replaces them, so deltas never accumulate.
   */
  public int downX;
  public int downY;

  public int state;
  /**
   * How many pixels x shrinks by per frame in state 3: one third of the distance to the chosen
   * edge at release.
   */
  public int dragOffset;

  public FloatingButtonView(Context context, int mode)
  {
    super(context);
    this.mode = mode;
  }

  /**
   * Looks only at mainParams, so only the mode 0 paths use it; the other mode tests
   * bubbleParams.gravity directly.
   */
  public boolean isRightAligned()
  {
    return this.params.mainParams.gravity == 53;
  }

  /**
   * Under gravity 53, x moves against the finger, so the horizontal delta is subtracted; the
   * vertical delta is always added. A 30 px move right takes x from 100 to 70 under gravity 53 and
   * to 130 otherwise.
   */
  public final void moveBy(int moveX, int moveY)
  {
    switch (this.mode)
    {
      case 0:
        WindowManager.LayoutParams params = this.params.mainParams;
        int startX = params.x;
        int startY = params.y;
        params.x = (isRightAligned() ? startX - moveX : startX + moveX);
        params.y = (startY + moveY);
        this.windowManager.updateViewLayout(this, params);
        break;
      default:
        WindowManager.LayoutParams params2 = this.params.bubbleParams;
        int startX2 = params2.x;
        int startY2 = params2.y;
        params2.x = (params2.gravity == 53 ? startX2 - moveX : startX2 + moveX);
        params2.y = (startY2 + moveY);
        this.windowManager.updateViewLayout(this, params2);
        break;
    }
  }

  @Override
  public final void onDraw(Canvas canvas)
  {
    switch (this.mode)
    {
      case 0:
        WindowManager.LayoutParams params = this.params.mainParams;
        switch (this.state)
        {
          // Runs on the first frame only: it picks the renderer mode, and drawing follows in the
          // same frame.
          case 0: // Init
            this.renderer.setMode(6);
            this.state = 1;
            break;
          case 1: // Idle
            break;
          case 2: // Dragging
            break;
          case 3: // Slide to target X
            // Each frame moves x toward 0 by dragOffset and clamps at 0, so x 120 with offset 60
            // goes to 60, then 0. At 0 the view's on-screen y is copied into params.y and the
            // button returns to idle.
            int nextX = params.x - this.dragOffset;
            if (nextX < 0) nextX = 0;
            params.x = nextX;
            this.windowManager.updateViewLayout(this, params);
            if (nextX == 0)
            {
              int[] location = new int[2];
              getLocationOnScreen(location);
              params.y = location[1];
              this.state = 1;
            }
            break;
        }
        this.renderer.draw(canvas);
        // Requesting another frame keeps the slide going; without it, state 3 would advance only
        // when something else redraws.
        invalidate();
        break;
      default:
        WindowManager.LayoutParams params2 = this.params.bubbleParams;
        switch (this.state)
        {
          case 0: // Init
            this.renderer.setMode(1);
            this.state = 1;
            break;
          case 1: // Idle
            break;
          case 2: // Dragging
            break;
          case 3: // Slide to target X
            int nextX = params2.x - this.dragOffset;
            if (nextX < 0) nextX = 0;
            params2.x = nextX;
            this.windowManager.updateViewLayout(this, params2);
            if (nextX == 0)
            {
              int[] location = new int[2];
              getLocationOnScreen(location);
              params2.y = location[1];
              this.state = 1;
            }
            break;
        }
        this.renderer.draw(canvas);
        invalidate();
        break;
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    event.getX();
    event.getY();
    switch (this.mode)
    {
      case 0:
        // Mode 0 handles only idle and dragging; in any other state its touches are ignored.
        switch (this.state)
        {
          case 1: // Idle
            if (event.getAction() == 0) // ACTION_DOWN
            {
              // A press records the starting point for the drag deltas.
              this.downX = ((int)event.getRawX());
              this.downY = ((int)event.getRawY());
              break;
            }
            if (event.getAction() == 2) // ACTION_MOVE
            {
              int moveX = (int)event.getRawX();
              int moveY = (int)event.getRawY();

              // A drag starts only when both coordinates differ from the press, so a purely
              // horizontal or vertical move leaves the button idle.
              if ((moveX != this.downX) && (moveY != this.downY))
              {
                moveBy(moveX - this.downX, moveY - this.downY);
                this.downX = moveX;
                this.downY = moveY;

                // The first real movement shows the panel, whose remove icon the drag then
                // updates.
                this.service.showPanel();
                this.state = 2;
              }
              break;
            }
            // A release without a drag counts as a tap and posts message 11.
            if (event.getAction() != 1) break; // ACTION_UP
            this.service.handler.sendEmptyMessage(11);
            break;
          case 2: // Dragging
            if (event.getAction() == 2) // ACTION_MOVE
            {
              int moveX = (int)event.getRawX();
              int moveY = (int)event.getRawY();

              moveBy(moveX - this.downX, moveY - this.downY);

              this.downX = moveX;
              this.downY = moveY;

              // The panel's remove icon switches to mode 3 while the button overlaps the mini icon
              // and to mode 2 otherwise, then is redrawn at once.
              CharIconPainter remover = this.service.panelView.getRemove();

              if (this.service.isOverlappingMiniIcon())
                remover.setMode(3);
              else {
                remover.setMode(2);
              }

              this.service.panelView.invalidate();
              break;
            }
            if ((event.getAction() != 1) && (event.getAction() != 3)) break; // ACTION_UP, ACTION_CANCEL
            // Dropping onto the mini icon posts message 16 instead of sliding.
            if (this.service.isOverlappingMiniIcon())
            {
              this.service.handler.sendEmptyMessage(16);
            } else {
              int x = (int)event.getRawX();

              // Sub-state 3 makes the panel call service.removePanel on its next draw.
              this.service.panelView.setSubState(3);

              OverlayParams params = this.params;
              WindowManager.LayoutParams params2 = params.mainParams;

              this.service.updateScreenSize();

              // the layout params may be replaced by updateScreenSize(); the decision uses the current ones
              WindowManager.LayoutParams current = params.mainParams;
              // Picks the nearer horizontal edge by comparing the icon's centre with half the
              // screen width; under gravity 53 the comparison is reversed because x counts the
              // other way.
              if (
                (isRightAligned()) ? 
                  current.x + params.miniIconWidth / 2 < params.screenWidth / 2 : 
                current.x + params.miniIconWidth / 2 > params.screenWidth / 2
                )
              {
                // Worked case: screen 1080, release at raw x 900, gravity 51. The offset is (1080
                // - 900) / 3 = 60 and x becomes 1080 - 900 - 60 = 120 under gravity 53, so the
                // slide takes three frames.
                this.dragOffset = ((params.screenWidth - x) / 3);
                if (!isRightAligned()) {
                  params2.x = (params.screenWidth - x - dragOffset);
                  params2.gravity = 53;
                }
              } else {
                // For the other edge the offset is a third of raw x. A button already anchored
                // there keeps its x and gets only the new offset.
                dragOffset = x / 3;
                if (isRightAligned()) {
                  params2.x = (x - dragOffset);
                  params2.gravity = 51;
                }
              }

              // The new gravity and x apply now; onDraw performs the remaining steps.
              this.state = 3;
              this.windowManager.updateViewLayout(this, params2);
            }
            break;
        }

        return super.onTouchEvent(event);
      default:
        switch (this.state)
        {
          case 1: // Idle
            if (event.getAction() == 0) { //  ACTION_DOWN
                this.downX = ((int)event.getRawX());
                this.downY = ((int)event.getRawY());
            } else if (event.getAction() == 2) { //  ACTION_MOVE
              int moveX2 = (int)event.getRawX();
              int moveY2 = (int)event.getRawY();

              if ((moveX2 != this.downX) && (moveY2 != this.downY))
              {
                moveBy(moveX2 - this.downX, moveY2 - this.downY);
                this.downX = moveX2;
                this.downY = moveY2;

                this.service.showPanel();
                this.state = 2;
              }
            } else if (event.getAction() == 1) { //  ACTION_UP
              // A tap in the non-zero mode posts message 4.
              this.service.handler.sendEmptyMessage(4);
            }

            break;
          case 2: // Dragging
            int moveX2;
            if (event.getAction() == 2) {//  ACTION_MOVE
              moveX2 = (int)event.getRawX();
              int moveY = (int)event.getRawY();

              moveBy(moveX2 - this.downX, moveY - this.downY);

              this.downX = moveX2;
              this.downY = moveY;

              CharIconPainter remover = service.panelView.getRemove();

              if (this.service.isOverlappingIcon())
                remover.setMode(3);
              else {
                remover.setMode(2);
              }

              service.panelView.invalidate();
            } else if (event.getAction() == 1 || event.getAction() == 3) { //  ACTION_UP, ACTION_CANCEL
              // This mode tests isOverlappingIcon and posts message 1 on a drop; otherwise the
              // edge slide mirrors mode 0 using itemWidth and bubbleParams.
              if (this.service.isOverlappingIcon()) {
                this.service.handler.sendEmptyMessage(1);
              } else {
                int x = (int)event.getRawX();

                this.service.panelView.setSubState(3);
                OverlayParams params = this.params;
                WindowManager.LayoutParams params2 = params.bubbleParams;

                this.service.updateScreenSize();

                // the layout params may be replaced by updateScreenSize(); the decision uses the current ones
                WindowManager.LayoutParams current = params.bubbleParams;
                if (
                  (current.gravity == 53) ?
                    current.x + params.itemWidth / 2 < params.screenWidth / 2 :
                  current.x + params.itemWidth / 2 > params.screenWidth / 2
                  )
                {
                  this.dragOffset = ((params.screenWidth - x) / 3);
                  if (current.gravity != 53) {
                    params2.x = (params.screenWidth - x - dragOffset);
                    params2.gravity = 53;
                  }
                } else {
                  this.dragOffset = (x / 3);
                  if (current.gravity == 53) {
                    params2.x = (x - dragOffset);
                    params2.gravity = 51;
                  }
                }

                this.state = 3;
                this.windowManager.updateViewLayout(this, params2);
              }
            }
            break;
          // Touches during the slide are ignored.
          case 3: // Slide to target X
            break;
          case 4:
            // State 4 waits for a press; the press unmutes the chat session (message 11 muted it
            // while the recording plays) and returns to idle.
            if (action == 0) {
              this.service.chatSession.flag = 0;
              this.renderer.setMode(1);
              this.state = 1;
            }
            break;
          case 5:
            // State 5 reacts to a release rather than a press: it posts message 4, restores
            // renderer mode 1 and goes idle.
            if (action == 1) {
              this.service.handler.sendEmptyMessage(4);
              this.renderer.setMode(1);
              this.state = 1;
            }
            break;
        }

        return super.onTouchEvent(event);
    }
  }
}
