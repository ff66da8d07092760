// Stand-in for the Google Mobile Ads SDK: records the request configuration (test device ids).
package com.google.android.gms.ads;

import adrequest.TestDeviceConfig;

public final class MobileAds {
    public static TestDeviceConfig config;

    public static void a(TestDeviceConfig requestConfig) {
        config = requestConfig;
    }
}
