/*
 * Watches system UI visibility and, when the hide-navigation flag is cleared so the navigation bar
 * shows, schedules a DelayedMessageTask that posts a message to the activity's handler three
 * seconds later; each such change schedules another timer.
 */
package app.ui;

import android.view.View;

import com.game.wifitalkie2.MainActivity;

import java.util.Timer;

/**
 * Listener to action in immersive mode.
 */
public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {

    public final MainActivity activity;

    /**
     * Initializes this object.
     */
    public ImmersiveModeListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        boolean entered = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        if (!entered) {
            new Timer().schedule(new DelayedMessageTask(activity), 3000L); // In 3 seconds.
        }
    }
}
