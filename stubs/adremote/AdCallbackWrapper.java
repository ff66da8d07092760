// Stand-in for the Google Mobile Ads SDK: the remote wrapper of a content callback.
package adremote;

import com.google.ads.mediation.d_2;

public final class AdCallbackWrapper {
    public final d_2 callback;

    public AdCallbackWrapper(d_2 callback) {
        this.callback = callback;
    }
}
