package compat;

import android.app.Notification;
import android.content.Context;

/**
 * Holds the platform builder that the notification styles apply onto, with its context.
 */
public final class NotificationBuilderWrapper {
    public final Notification.Builder builder;
    public final Context context;

    /**
     * Both are set once, and every style applied through this wrapper shares the same builder.
     */
    public NotificationBuilderWrapper(Context context, Notification.Builder builder) {
        this.context = context;
        this.builder = builder;
    }
}
