package insets;

import android.view.WindowInsetsController;

public abstract class InsetsHelper {

    /** Hidden system bars come back for a while on a swipe from the edge. */
    public static void configure(WindowInsetsController controller) {
        // WindowInsetsController exists from API 30.
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
