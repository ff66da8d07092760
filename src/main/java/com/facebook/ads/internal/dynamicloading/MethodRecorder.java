package com.facebook.ads.internal.dynamicloading;

import app.proxy.ProxyHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Turns calls on a requested interface into calls on the shared handler.
 */
public final class MethodRecorder {
    /**
     * One handler serves every proxy this recorder makes.
     */
    public final ProxyHandler handler = new ProxyHandler(1, this);
    public Method lastMethod;

    /**
     * Creating the proxy with the loader of DynamicLoaderFallback means clazz must be visible from
     * that loader.
     */
    public final Object proxy(Class clazz) {
        // Proxy accepts only interfaces, so clazz must be one. The cast always holds, since the
        // proxy implements clazz.
        return clazz.cast(Proxy.newProxyInstance(DynamicLoaderFallback.class.getClassLoader(), new Class[]{clazz}, this.handler));
    }
}
