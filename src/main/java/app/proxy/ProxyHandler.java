/*
 * An InvocationHandler that either forwards each proxy call to a delegate object by reflection,
 * looking the method up through the delegate's class loader, or, in any mode other than 0, stores
 * the called method on a MethodRecorder delegate and returns null.
 */
package app.proxy;

import com.facebook.ads.internal.dynamicloading.MethodRecorder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProxyHandler implements InvocationHandler {
    /**
     * Mode 0 forwards calls, and every other value records them.
     */
    public final int mode;
    public final Object delegate;

    public ProxyHandler(int mode, Object delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (mode) {
            case 0:
                // Forward the call to the same method as seen by the delegate's own class loader.
                Object delegate = this.delegate;
                ClassLoader classLoader = delegate.getClass().getClassLoader();
                try {
                    // The interface is resolved again by name through the delegate's loader, so a
                    // copy of it loaded elsewhere still matches.
                    Class<?> declaringClass = Class.forName(method.getDeclaringClass().getName(), true, classLoader);
                    return declaringClass.getDeclaredMethod(method.getName(), method.getParameterTypes()).invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    // Rethrowing the target exception lets callers see the delegate's own
                    // exception rather than the reflection wrapper.
                    throw e.getTargetException();
                } catch (ReflectiveOperationException re) {
                    throw new RuntimeException("Reflection failed for method " + method, re);
                }
            default:
                // Record the invoked method, ignoring toString calls.
                if ("toString".equals(method.getName())) {
                    return null;
                }
                ((MethodRecorder) this.delegate).lastMethod = method;
                return null;
        }
    }
}
