// Stand-in for the Google Mobile Ads SDK: its error log.
package logging;

import android.util.Log;

public final class Logger {
    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
