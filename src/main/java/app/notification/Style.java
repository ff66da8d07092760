package app.notification;

import compat.NotificationBuilderWrapper;

/**
 * Base of the notification styles; apply builds the style onto the wrapper's platform builder.
 */
public abstract class Style {
    /**
     * Set once when the style is made and never changed.
     */
    public final int mode;

    public Style(int mode) {
        this.mode = mode;
    }

    public abstract void apply(NotificationBuilderWrapper wrapper);

    public abstract String getStyleName();
}
