package app.thread;

import android.os.Looper;

import app.proxy.AppBase;

public final class MainThreadHub extends AppBase {
    public static volatile MainThreadHub instance;

    public HandlerHolder handlerHolder;

    /**
     * Lazy singleton with double-checked locking. The volatile field publishes the hub only after
     * handlerHolder is set.
     */
    public static MainThreadHub getInstance() {
        if (instance == null) {
            synchronized (MainThreadHub.class) {
                if (instance == null) {
                    MainThreadHub hub = new MainThreadHub();
                    hub.handlerHolder = new HandlerHolder();
                    instance = hub;
                }
            }
        }
        return instance;
    }

    public void postToMain(Runnable r) {
        HandlerHolder h = handlerHolder;
        // The main-thread handler is created once, on the first post, under the holder's lock.
        if (h.mainHandler == null) {
            synchronized (h.lock) {
                if (h.mainHandler == null) {
                    h.mainHandler = HandlerHolder.createHandler(Looper.getMainLooper());
                }
            }
        }
        h.mainHandler.post(r);
    }

    public static final ThreadExecutor mainThreadExecutor = new ThreadExecutor(0);
}
