/*
 * Holds one notification action: the given intent, a title passed through
 * NotificationBuilder.limitLength, an empty extras bundle and a fixed icon.
 */
package app.notification;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class Action {
   public final boolean allowGeneratedReplies;
   public final PendingIntent actionIntent;
   public boolean enabled;
   public IconCompat icon;
   public int iconResId;
   public final Bundle extras;
   public final CharSequence title;

   public Action(String title, PendingIntent actionIntent) {
      // The icon is the same packaged resource for every action, whatever title or intent is
      // given.
      IconCompat icon = IconCompat.createWithResource(null, "com.game.wifitalkie2", 2131099654);
      Bundle extras = new Bundle();
      this.enabled = true;
      this.icon = icon;
      // iconResId is set only when icon.getType() returns 2; otherwise it stays 0.
      if(icon.getType() == IconCompat.TYPE_RESOURCE) {
         this.iconResId = icon.getResId();
      }

      this.title = NotificationBuilder.limitLength(title);
      this.actionIntent = actionIntent;
      this.extras = extras;
      // allowGeneratedReplies and enabled both start as true; only enabled can change later.
      this.allowGeneratedReplies = true;
      this.enabled = true;
   }
}
