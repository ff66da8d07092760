/*
 * Applies an expanded-text layout to a notification builder, clearing the big content title and
 * showing bigText; the wrapper's builder must be a Notification.Builder.
 */
package app.notification;

import android.app.Notification;

import compat.NotificationBuilderWrapper;

public final class BigTextStyle extends Style {
   public CharSequence bigText;

   @Override
   public final void apply(NotificationBuilderWrapper wrapper) {
      (new Notification.BigTextStyle((Notification.Builder)wrapper.builder)).setBigContentTitle((CharSequence)null).bigText(this.bigText);
   }

   @Override
   public final String getStyleName() {
      return "androidx.core.app.NotificationCompat$BigTextStyle";
   }

   public BigTextStyle() {
      super(0);
   }
}
