package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Starts the foreground service as a microphone service, which newer releases require before a
 * service may record (the caller uses it from API 33 on).
 */
public final class ForegroundNotifier {
    public static void startForeground(Service service, Notification notification) {
        // The three-argument overload exists from API 29. Notification id 1 is reused, so each
        // call replaces the same notification.
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }
}
