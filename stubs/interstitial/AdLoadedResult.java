// Stand-in for the Google Mobile Ads SDK: the interstitial ad; load answers only as a test sets `answer` (0 none, 1 loaded, 2 failed).
package interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.ka;

import adbase.AdError;
import adrequest.AdLoadListener;

public abstract class AdLoadedResult {
    public static int answer;

    /**
     * Synchronous here; the SDK calls back asynchronously.
     */
    public static void load(Context context, String unitId, AdLoadListener request, AdLoadCallbackBase callback) {
        if (answer == 1) {
            callback.onAdLoaded(new ka());
        } else if (answer == 2) {
            callback.onAdFailedToLoad(new AdError(3, "No fill."));
        }
    }

    public abstract void show(Activity activity);
}
