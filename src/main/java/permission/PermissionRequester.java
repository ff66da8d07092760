package permission;

import android.app.Activity;

public abstract class PermissionRequester {

    /** The answer arrives in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Returns at once; the user's choice arrives later under the same request code.
        activity.requestPermissions(permissions, requestCode);
    }
}
