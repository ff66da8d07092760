// Stand-in for the Google Mobile Ads SDK: the initialisation singleton; initialize() runs on the calling thread, offline.
package adinit;

import android.content.Context;

public final class InitTask {
    public static InitTask instance;

    public final Object initLock = new Object();
    public final Object settingManagerLock = new Object();
    public boolean initializing;
    public boolean initialized;
    public SettingManager settingManager;
    public Thread initThread;

    public static synchronized InitTask getInstance() {
        if (instance == null) {
            instance = new InitTask();
        }
        return instance;
    }

    public void prepare(Context context) {
        if (settingManager == null) {
            settingManager = new SettingManager();
        }
    }

    public void initialize(Context context) {
        initThread = Thread.currentThread();
        initializing = false;
        initialized = true;
    }
}
