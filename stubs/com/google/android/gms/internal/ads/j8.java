// Stand-in for the Google Mobile Ads SDK: a boolean flag; both switches are off.
package com.google.android.gms.internal.ads;

public final class j8 {
    public static final j8 a = new j8();
    public static final j8 b = new j8();

    public Object s() {
        return Boolean.FALSE;
    }
}
