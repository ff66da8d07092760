// Stand-in for the Google Mobile Ads SDK: initialisation run from an executor.
package adinit;

import android.content.Context;

public final class BackgroundInitializer implements Runnable {
    public final InitTask task;
    public final Context context;
    public final int mode;

    public BackgroundInitializer(InitTask task, Context context, int mode) {
        this.task = task;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        task.initialize(context);
    }
}
