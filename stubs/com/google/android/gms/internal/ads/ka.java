// Stand-in for the Google Mobile Ads SDK: a loaded interstitial ad whose remote `c` keeps the content callback.
package com.google.android.gms.internal.ads;

import android.app.Activity;

import adremote.AdCallbackRemote;
import interstitial.AdLoadedResult;

public final class ka extends AdLoadedResult {
    public final AdCallbackRemote c = new AdCallbackRemote();

    @Override
    public void show(Activity activity) {
    }
}
