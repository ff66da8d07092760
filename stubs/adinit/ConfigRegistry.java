// Stand-in for the Google Mobile Ads SDK: the flag registry; every flag is off.
package adinit;

import com.google.android.gms.internal.ads.M7;

import java.util.HashMap;
import java.util.Map;

public final class ConfigRegistry {
    public static final ConfigRegistry instance = new ConfigRegistry();

    public final Map<Object, Object> flags = new HashMap<>();

    public ConfigRegistry() {
        flags.put(M7.ya, Boolean.FALSE);
    }
}
