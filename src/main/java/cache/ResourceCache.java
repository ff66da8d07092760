package cache;

import android.graphics.drawable.Drawable;

import com.game.core.GameBean;
import com.game.wifitalkie2.R;

import engine.ScreenSize;

import res.DrawableLoader;

import java.util.Map;

/**
 * The images the scenes and overlay windows draw, by index, loaded once and kept until the screen
 * metrics change.
 */
public final class ResourceCache {
    /**
     * The position is the index callers use, e.g. 13 is icon_main for CharIconPainter. Inserting
     * shifts every later index.
     */
    public static final int[] IMAGES = {
            R.drawable.background, R.drawable.title, R.drawable.logo, R.drawable.btn_facebook,
            R.drawable.btn_video, R.drawable.btn_options, R.drawable.btn_name, R.drawable.btn_start,
            R.drawable.btn_settings, R.drawable.btn_stop, R.drawable.btn_hide, R.drawable.btn_colour,
            R.drawable.btn_help, R.drawable.icon_main, R.drawable.recorder, R.drawable.remove_panel,
            R.drawable.icon_mini, R.drawable.remove_panel_active, R.drawable.sprite_box,
            R.drawable.sprite_cell_0, R.drawable.sprite_cell_1, R.drawable.sprite_cell_2,
            R.drawable.sprite_cell_3, R.drawable.sprite_cell_4, R.drawable.sprite_cell_5,
            R.drawable.sprite_cell_6, R.drawable.sprite_cell_7, R.drawable.sprite_cell_8,
            R.drawable.sprite_cell_9, R.drawable.sprite_cell_10, R.drawable.sprite_cell_11,
            R.drawable.sprite_cell_12, R.drawable.btn_wifi, R.drawable.icon_play, R.drawable.icon_lag
    };

    public GameBean app;
    public ScreenSize screen;
    public Map<Integer, Drawable> entries;

    public final Drawable getDrawable(int index) {
        // A missing entry and a null drawable look the same, so a null load is retried on every
        // call.
        Drawable drawable = entries.get(index);
        if (drawable == null) {
            // An index outside 0 to 34 throws here.
            drawable = DrawableLoader.getDrawable(app, IMAGES[index]);
            entries.put(index, drawable);
        }
        return drawable;
    }
}
