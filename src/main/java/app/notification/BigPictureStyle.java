/*
 * Applies a big-picture layout to a platform notification builder: it attaches the bitmap, can
 * replace the large icon shown when expanded, and from API 31 keeps the picture hidden when
 * collapsed and clears the content description.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import compat.NotificationBuilderWrapper;

public final class BigPictureStyle extends Style {
   /**
    * bigLargeIconSet tells apart leaving the large icon alone (false) from setting it, possibly to
    * null (true); a null bigLargeIcon alone cannot express that difference.
    */
   public IconCompat bigLargeIcon;
   public boolean bigLargeIconSet;
   public Bitmap bigPicture;

   /**
    * Builds the platform style on wrapper.builder, so the wrapper must hold a
    * Notification.Builder; the big content title is always set to null, and the large icon is
    * touched only when bigLargeIconSet is true.
    */
   @Override
   public final void apply(NotificationBuilderWrapper wrapper) {
      int sdkInt = Build.VERSION.SDK_INT;
      Notification.BigPictureStyle style = (new Notification.BigPictureStyle((Notification.Builder)wrapper.builder)).setBigContentTitle((CharSequence)null).bigPicture(this.bigPicture);
      if(this.bigLargeIconSet) {
         IconCompat icon = this.bigLargeIcon;
         if(icon != null) {
            // From API 23 the icon itself is handed over; below that only getType() == 1 becomes a
            // Bitmap and anything else sets null.
            if(sdkInt >= 23) {
               BigPictureStyleApi23.setBigLargeIcon(style, icon.toIcon((Context)wrapper.context));
            } else if(icon.getType() == 1) {
               icon = this.bigLargeIcon;
               Bitmap bitmap;
               if(icon.mType == -1 && sdkInt >= 23) {
                  Object iconObject = icon.getBitmap();
                  if(!(iconObject instanceof Bitmap)) {
                     bitmap = null;
                  } else {
                     bitmap = (Bitmap)iconObject;
                  }
               } else if(icon.mType != 1) {
                  // mType 1 gives the bitmap as is, 5 the legacy icon of the adaptive bitmap, and
                  // any other value throws IllegalStateException.
                  if(icon.mType != 5) {
                     StringBuilder message = new StringBuilder("called getBitmap() on ");
                     message.append(icon);
                     throw new IllegalStateException(message.toString());
                  }

                  bitmap = icon.getBitmap();
               } else {
                  bitmap = icon.getBitmap();
               }

               BigPictureStyleHelper.setBigLargeIcon(style, bitmap);
            } else {
               BigPictureStyleHelper.setBigLargeIcon(style, (Bitmap)null);
            }
         } else {
            BigPictureStyleHelper.setBigLargeIcon(style, (Bitmap)null);
         }
      }

      // showBigPictureWhenCollapsed and setContentDescription exist only from API 31, hence this
      // guard around both calls.
      if(sdkInt >= 31) {
         BigPictureStyleApi31.showBigPictureWhenCollapsed(style, false);
         BigPictureStyleApi31.setContentDescription(style, (CharSequence)null);
      }

   }

   /**
    * Returns a fixed class-name string, the same for every instance.
    */
   @Override
   public final String getStyleName() {
      return "androidx.core.app.NotificationCompat$BigPictureStyle";
   }

   public BigPictureStyle() {
      super(0);
   }
}
