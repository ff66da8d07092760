package app.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Holds the main-thread handler, created lazily under lock by MainThreadHub.postToMain.
 */
public final class HandlerHolder {
    public final Object lock = new Object();
    /**
     * Volatile, so a handler created under lock is seen by threads reading it without the lock.
     */
    public volatile Handler mainHandler;
    /**
     * Every command runs on the main thread through MainThreadHub.
     */
    public final Executor executor = command -> MainThreadHub.getInstance().postToMain(command);

    public static Handler createHandler(Looper looper) {
        return new Handler(looper);
    }
}
