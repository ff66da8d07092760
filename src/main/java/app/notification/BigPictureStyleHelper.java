/*
 * Static wrapper that sets a bitmap, possibly null, as a big-picture style's large icon.
 */
package app.notification;

import android.app.Notification;
import android.graphics.Bitmap;

public abstract class BigPictureStyleHelper {
   public static void setBigLargeIcon(Notification.BigPictureStyle bigPictureStyle, Bitmap bigLargeIcon) {
      bigPictureStyle.bigLargeIcon(bigLargeIcon);
   }
}
