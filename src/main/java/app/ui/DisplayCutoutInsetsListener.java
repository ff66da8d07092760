/*
 * Handles window insets in one of two modes chosen at construction. Mode 0 watches for the status
 * or navigation bar becoming visible and, three seconds later, has a DelayedMessageTask post a
 * message to MainActivity's handler; it returns the insets without passing them to the view. Any
 * other mode records the display cutout rectangles once in the app store, forces the window's
 * cutout mode to NEVER and lets the view apply the insets.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.game.wifitalkie2.MainActivity;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

import compat.LayoutParamsUtil;
import services.AppState;

public final class DisplayCutoutInsetsListener implements View.OnApplyWindowInsetsListener {

    /**
     * Schedules the delayed message when the system bars are visible.
     */
    private final static int TYPE_ONLY_DELAYED_ACTION = 0;

    public final int mode;
    public final Activity activity;

    /**
     * Initializes this object.
     *
     * @param activity the containing activity.
     */
    public DisplayCutoutInsetsListener(Activity activity, int type) {
        super();
        mode = type;
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        switch (mode) {
            case TYPE_ONLY_DELAYED_ACTION:
                // entered stays true only when neither system bar is visible.
                boolean entered = true;
                if (insets.isVisible(WindowInsets.Type.statusBars()) || insets.isVisible(WindowInsets.Type.navigationBars())) {
                    entered = false;
                }

                // Every inset dispatch with a bar visible schedules another timer, and this mode
                // needs the activity to be a MainActivity or the cast throws.
                if (!entered) {
                    MainActivity mainActivity = (MainActivity) activity;
                    new Timer().schedule(new DelayedMessageTask(mainActivity), 3000L); // In 3 seconds.
                }

                return insets;
            default:
                // Store the display cutout rectangles if not already stored.
                // Cutout rectangles are saved only the first time, while the stored value is still
                // null.
                if (AppState.instance.storeProvider.d().getCutoutRects() == null) {
                    String resultStr = getRects(insets.getDisplayCutout());
                    AppState.instance.storeProvider.d().setCutoutRects(resultStr);
                }
                // Apply the cutout mode if the current one differs.
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Writing the attributes only on a change avoids re-setting them on every inset
                // dispatch.
                if (WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER != attributes.layoutInDisplayCutoutMode) {
                    LayoutParamsUtil.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
                    window.setAttributes(attributes);
                }

                return v.onApplyWindowInsets(insets);
        }
    }

    /** Joins the cutout's bounding rectangles as "left,top,right,bottom" separated by "|". */
    private String getRects(DisplayCutout cutout) {
        String resultStr = "";
        if (cutout != null) {
            List<Rect> list = cutout.getBoundingRects();
            if (list.size() > 0) {
                Rect rect = list.get(0);
                // Locale.US keeps the digits ASCII whatever the device locale. Two rects give, for
                // example, "0,0,100,80|900,0,1000,80"; a null cutout or an empty list returns an
                // empty string.
                resultStr = String.format(Locale.US,
                        "%d,%d,%d,%d", rect.left, rect.top, rect.right, rect.bottom);
            }
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    Rect rect = list.get(i);
                    String result = String.format(Locale.US,
                            "%d,%d,%d,%d", rect.left, rect.top, rect.right, rect.bottom);
                    resultStr = resultStr + "|" + result;
                }
            }
        }
        return resultStr;
    }
}
