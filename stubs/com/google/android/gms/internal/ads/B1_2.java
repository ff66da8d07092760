// Stand-in for the Google Mobile Ads SDK: a sample source (a(), sample rate f(), next sample h()).
package com.google.android.gms.internal.ads;

public interface B1_2 {
    int a();

    int f();

    int h();
}
