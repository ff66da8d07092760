/*
 * Static helpers that store and read an IBinder under a key in a Bundle by calling Bundle's own
 * binder methods.
 */
package app.notification;

import android.os.Bundle;
import android.os.IBinder;

public abstract class BundleBinders {
   public static IBinder getBinder(Bundle bundle, String key) {
      return bundle.getBinder(key);
   }

   public static void putBinder(Bundle bundle, String key, IBinder binder) {
      bundle.putBinder(key, binder);
   }
}
