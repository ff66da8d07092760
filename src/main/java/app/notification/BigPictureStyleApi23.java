package app.notification;

import android.app.Notification;
import android.graphics.drawable.Icon;

/**
 * Called only when SDK_INT >= 23, where BigPictureStyle takes an Icon as its large icon.
 */
public abstract class BigPictureStyleApi23 {
    public static void setBigLargeIcon(Notification.BigPictureStyle style, Icon icon) {
        // Only this class refers to the Icon overload, which older releases lack.
        style.bigLargeIcon(icon);
    }
}
