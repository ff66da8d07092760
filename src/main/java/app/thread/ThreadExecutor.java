package app.thread;

import java.util.concurrent.Executor;

/**
 * Mode 0 passes tasks to the holder's executor; any other mode runs them at once on the calling
 * thread.
 */
public final class ThreadExecutor implements Executor {
    public final int mode;

    public ThreadExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public void execute(Runnable r) {
        switch (mode) {
            case 0:
                HandlerHolder h = MainThreadHub.getInstance().handlerHolder;
                h.executor.execute(r);
                return;
            default:
                r.run();
                return;
        }
    }
}
