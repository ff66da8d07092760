// Stand-in for the Google Mobile Ads SDK: its log.
package adutil;

import android.util.Log;

public final class Logger {
    public static void info(String message) {
        Log.i("Ads", message);
    }

    public static void warn(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
