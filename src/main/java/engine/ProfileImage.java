package engine;

import android.graphics.Paint;

/** An anti-aliased paint of one colour. */
public class ProfileImage extends Paint {

    public ProfileImage(int color) {
        // Anti-aliasing keeps the edges of drawn shapes, such as the peer circle, smooth.
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(color);
    }
}
