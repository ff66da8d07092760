package com.facebook.ads.internal.dynamicloading;

import app.proxy.ProxyHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Turns calls on a requested interface into calls on the shared handler b.
 */
public final class g_2 {
    public final ProxyHandler b = new ProxyHandler(1, this);
    public Method a;

    /**
     * Creating the proxy with the loader of DynamicLoaderFallback means clazz must be visible from
     * that loader.
     */
    public final Object a(Class clazz) {
        return clazz.cast(Proxy.newProxyInstance(DynamicLoaderFallback.class.getClassLoader(), new Class[]{clazz}, this.b));
    }
}
