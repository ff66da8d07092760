// Stand-in for the Google Mobile Ads SDK: the loaded ad's remote; records the content callback.
package adremote;

import android.os.RemoteException;

public final class AdCallbackRemote {
    public AdCallbackWrapper contentCallback;

    public void setContentCallback(AdCallbackWrapper callback) throws RemoteException {
        contentCallback = callback;
    }
}
