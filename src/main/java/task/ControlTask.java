package task;

import android.os.Handler;
import android.os.Looper;

import app.audio.stream.PlayerManager;

/**
 * The player manager's looper thread: its handler runs the callback here until the looper quits
 * (TalkieService.onDestroy).
 */
public final class ControlTask implements Runnable {
    public final PlayerManager manager;
    public final Handler.Callback callback;

    // kind: the shared task's switch value, not read here (7 is the player looper).
    public ControlTask(int kind, PlayerManager manager, Handler.Callback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Must come before the Handler is made, which needs this thread's Looper.
        Looper.prepare();
        manager.handler = new Handler(Looper.myLooper(), callback);
        // Blocks until the looper quits; the callback runs on this thread meanwhile.
        Looper.loop();
    }
}
