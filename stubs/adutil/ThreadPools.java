// Stand-in for the Google Mobile Ads SDK: its executors.
package adutil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadPools {
    public static final Executor backgroundExecutor = Executors.newCachedThreadPool();
    public static final Executor sequentialExecutor = Executors.newSingleThreadExecutor();
}
