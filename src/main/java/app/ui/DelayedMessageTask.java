package app.ui;

import com.game.wifitalkie2.MainActivity;

import java.util.TimerTask;

public final class DelayedMessageTask extends TimerTask {

    /**
     * Reference to the Activity.
     */
    public final MainActivity activity;

    /**
     * Initializes this object.
     *
     * @param activity the MainActivity.
     */
    public DelayedMessageTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runs on the timer thread; the handler passes message 18 on to its own thread.
        activity.mHandler.sendEmptyMessage(18);
    }
}
