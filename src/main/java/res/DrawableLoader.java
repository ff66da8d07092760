package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class DrawableLoader {

    public static Drawable getDrawable(Context context, int id) {
        // Theme attributes inside the drawable resolve against this context's theme.
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
