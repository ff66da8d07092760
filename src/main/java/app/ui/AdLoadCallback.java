/*
 * Receives the result of an interstitial ad load for MainActivity: a loaded ad is stored in the
 * activity's interstitialAd field and given a content callback, and a failed load clears that
 * field.
 */
package app.ui;

import android.os.RemoteException;

import com.game.wifitalkie2.MainActivity;
import com.google.android.gms.internal.ads.ka;

import adbase.AdError;
import adremote.AdCallbackRemote;
import adremote.AdCallbackWrapper;
import logging.Logger;
import interstitial.AdLoadCallbackBase;
import interstitial.AdLoadedResult;

/**
 * Ad load call back.
 */
public final class AdLoadCallback extends AdLoadCallbackBase {

    public final MainActivity activity;

    /**
     * Initializes this object.
     */
    public AdLoadCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded(Object result) {
        AdLoadedResult loadedAd = (AdLoadedResult) result;
        // Stored before the callback is registered, so the activity keeps the ad even when
        // registration fails.
        activity.interstitialAd = loadedAd;
        // Register the mediation callback on the loaded ad.
        com.google.ads.mediation.d_2 callback = new com.google.ads.mediation.d_2(this);
        ka ad = (ka) loadedAd;
        try {
            AdCallbackRemote remote = ad.c;
            // A null remote object skips registration silently, and a RemoteException is only
            // logged.
            if (remote != null) {
                remote.setContentCallback(new AdCallbackWrapper(callback));
            }
        } catch (RemoteException e) {
            Logger.error("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onAdFailedToLoad(AdError adError) {
        activity.interstitialAd = null;
    }
}
