package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.facebook.ads.internal.dynamicloading.MethodRecorder;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ProxyHandlerTest {
    private static Callable<?> proxyOf(Callable<?> delegate) {
        // Each proxy forwards Callable.call to the delegate through ProxyHandler.
        return (Callable<?>) Proxy.newProxyInstance(ProxyHandlerTest.class.getClassLoader(), new Class[]{Callable.class}, new ProxyHandler(0, delegate));
    }

    @Test
    public void forwardsOrRecordsCalls() throws Exception {
        assertEquals("done", proxyOf(() -> "done").call());
        IOException own = new IOException("own");
        // The delegate's own IOException must reach the caller, not a wrapper around it.
        assertEquals(own, assertThrows(IOException.class, () -> proxyOf(() -> { throw own; }).call()));

        MethodRecorder recorder = new MethodRecorder();
        Runnable runnable = (Runnable) recorder.proxy(Runnable.class);
        // The recorder's proxy answers toString with null and does not record it; only run() sets
        // lastMethod.
        assertNull(runnable.toString());
        assertNull(recorder.lastMethod);
        runnable.run();
        assertEquals(Runnable.class.getMethod("run"), recorder.lastMethod);
    }
}
