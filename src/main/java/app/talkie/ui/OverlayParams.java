/*
 * Shared geometry for the overlay windows: five sets of window layout params plus measured sizes,
 * read by the views when they move, slide or choose an edge.
 */
package app.talkie.ui;

import android.os.Build;
import android.view.WindowManager;

public final class OverlayParams
{
  public WindowManager.LayoutParams mainParams;
  public WindowManager.LayoutParams panelParams;
  public WindowManager.LayoutParams bubbleParams;
  public WindowManager.LayoutParams slideParams;
  public WindowManager.LayoutParams hiddenParams;
  /**
   * FloatingButtonView reads this after calling the service's updateScreenSize and compares icon
   * centres with half of it.
   */
  public int screenWidth;
  public int screenHeight;
  public int itemWidth;
  public int itemHeight;
  public int miniIconHeight;
  public int recorderWidth;
  public int miniIconWidth;
  public int recorderHeight;

  /**
   * Builds params for a window drawn over other apps. Android 8.0 and later require
   * TYPE_APPLICATION_OVERLAY for such windows, and earlier releases use TYPE_SYSTEM_ALERT.
   */
  public static WindowManager.LayoutParams createLayoutParams(int x, int y, int gravity, int width, int height, int flags)
  {
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
    localLayoutParams.width = width;
    localLayoutParams.height = height;
    localLayoutParams.gravity = gravity;
    localLayoutParams.x = x;
    localLayoutParams.y = y;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    else
      localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    localLayoutParams.flags = flags;
    // Format 1 is PixelFormat.RGBA_8888, whose alpha lets the window have transparent areas.
    localLayoutParams.format = 1;
    return localLayoutParams;
  }
}
