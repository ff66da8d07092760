/*
 * Thin static wrappers for BigPictureStyle methods added in API 31; callers must check the SDK
 * level first, as BigPictureStyle.apply does.
 */
package app.notification;

import android.app.Notification;

public abstract class BigPictureStyleApi31 {
   public static void setContentDescription(Notification.BigPictureStyle style, CharSequence contentDescription) {
      style.setContentDescription(contentDescription);
   }

   public static void showBigPictureWhenCollapsed(Notification.BigPictureStyle style, boolean show) {
      style.showBigPictureWhenCollapsed(show);
   }
}
