// Stand-in for the Google Mobile Ads SDK: the load callback of an interstitial ad.
package interstitial;

import adbase.AdError;

public abstract class AdLoadCallbackBase {
    public abstract void onAdLoaded(Object result);

    public abstract void onAdFailedToLoad(AdError adError);
}
