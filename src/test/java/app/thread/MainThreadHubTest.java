package app.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadHubTest {
    @Test
    public void mainExecutorRunsOnMainLooper() throws Exception {
        assertSame(MainThreadHub.getInstance(), MainThreadHub.getInstance());
        List<Thread> ran = new CopyOnWriteArrayList<>();
        // The task is posted from a worker thread, so it only runs when the main looper is idled
        // below, and on the main looper's thread.
        Thread worker = new Thread(() -> MainThreadHub.mainThreadExecutor.execute(() -> ran.add(Thread.currentThread())));
        worker.start();
        worker.join();
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ran);

        // The check right after execute() needs ThreadExecutor(1) to have run the task before
        // execute() returns.
        new ThreadExecutor(1).execute(() -> ran.add(worker));
        assertSame(worker, ran.get(1));
    }
}
