// Stand-in for the Google Mobile Ads SDK: the mediation full-screen content callback.
package com.google.ads.mediation;

import interstitial.AdLoadCallbackBase;

public final class d_2 {
    public final AdLoadCallbackBase adapter;

    public d_2(AdLoadCallbackBase adapter) {
        this.adapter = adapter;
    }
}
