// Stand-in for the Google Mobile Ads SDK: flag loading and the init-on-background-thread flag key.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class M7 {
    public static final Object ya = "init_on_bg_thread";

    public static void a(Context context) {
    }
}
