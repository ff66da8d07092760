// Stand-in for the Google Mobile Ads SDK: the settings manager (remote); records its listener and adapter factory.
package adinit;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.Ua;
import com.google.android.gms.internal.ads.on;

public final class SettingManager {
    public on listener;
    public Ua adapterFactory;

    public void registerListener(on listener) throws RemoteException {
        this.listener = listener;
    }

    public void setAdapterFactory(Ua factory) throws RemoteException {
        adapterFactory = factory;
    }
}
