package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Binder;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import compat.NotificationBuilderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationStylesTest {
    @Test
    public void stylesApplyAndActionBuilds() {
        Context context = RuntimeEnvironment.getApplication();
        // Notification.Builder needs a channel id on these API levels; "talkie" is only used to
        // build here.
        Notification.Builder builder = new Notification.Builder(context, "talkie");
        BigTextStyle text = new BigTextStyle();
        text.bigText = "long text";
        text.apply(new NotificationBuilderWrapper(context, builder));
        assertEquals("long text", builder.build().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        builder = new Notification.Builder(context, "talkie");
        BigPictureStyle picture = new BigPictureStyle();
        picture.bigPicture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        picture.bigLargeIcon = IconCompat.createWithBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The flag is set together with bigLargeIcon; the test expects that icon in
        // EXTRA_LARGE_ICON_BIG.
        picture.bigLargeIconSet = true;
        picture.apply(new NotificationBuilderWrapper(context, builder));
        Bundle extras = builder.build().extras;
        assertEquals(4, ((Bitmap) extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals(Icon.TYPE_BITMAP, ((Icon) extras.getParcelable(Notification.EXTRA_LARGE_ICON_BIG)).getType());
        // getStyleName() returns the androidx NotificationCompat class names, not the names of
        // these classes.
        assertEquals("androidx.core.app.NotificationCompat$BigPictureStyle", picture.getStyleName());
        assertEquals("androidx.core.app.NotificationCompat$BigTextStyle", text.getStyleName());

        // A 6000-character title is cut to 5 * 1024 = 5120 characters. With null as the second
        // argument, iconResId is 0x7f060006.
        Action action = new Action("x".repeat(6000), null);
        assertEquals(0x7f060006, action.iconResId);
        assertEquals(5 * 1024, action.title.length());
        assertTrue(action.enabled && action.allowGeneratedReplies);

        // A binder put into a Bundle must come back as the same object, not a copy.
        Binder binder = new Binder();
        BundleBinders.putBinder(extras, "binder", binder);
        assertSame(binder, BundleBinders.getBinder(extras, "binder"));
    }
}
