// Stand-in for the Facebook Audience Network SDK: the fallback loader class whose class loader makes the proxies.
package com.facebook.ads.internal.dynamicloading;

public final class DynamicLoaderFallback {
}
