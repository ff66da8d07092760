// Stand-in for the Google Mobile Ads SDK: the initialisation listener of the settings manager.
package com.google.android.gms.internal.ads;

import adinit.InitTask;

public final class on {
    public final int mode;
    public final InitTask task;

    public on(int mode, InitTask task) {
        this.mode = mode;
        this.task = task;
    }
}
