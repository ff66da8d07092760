package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The service notification's channel (API 26 and later; callers check the version).
 */
public final class NotificationChannelHelper {
    /**
     * The system keeps channels by this id; a new id makes a new channel and leaves the old one in
     * the settings.
     */
    public static final String CHANNEL_ID = "talkie_service";

    public static NotificationChannel createChannel() {
        // Once the channel is created, its importance is the user's to change, not the app's.
        return new NotificationChannel(CHANNEL_ID, "Talkie", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setDescription(NotificationChannel channel) {
        channel.setDescription("Talkie running in the background");
    }

    /**
     * Like the other settings here, it only counts before the channel is first created; later
     * changes are ignored.
     */
    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void setShowBadge(NotificationChannel channel) {
        // A running service is no news, so the launcher icon gets no badge for it.
        channel.setShowBadge(false);
    }

    public static void setChannelId(Notification.Builder builder) {
        // Builder.setChannelId exists from API 26; the id must match the created channel.
        builder.setChannelId(CHANNEL_ID);
    }
}
