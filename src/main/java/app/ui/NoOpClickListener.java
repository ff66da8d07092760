package app.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Stored but changes nothing; every mode acts the same.
     */
    public final int mode;

    /**
     * Initializes this object.
     */
    public NoOpClickListener(int type) {
        super();
        mode = type;
    }

    /**
     * None of these helpers is called from onClick.
     */
    private final void ignoreFirst(DialogInterface dialog, int which) {}

    private final void ignoreSecond(DialogInterface dialog, int which) {}

    private final void ignoreThird(DialogInterface dialog, int which) {}

    private final void ignoreFourth(DialogInterface dialog, int which) {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No mode does anything on click.
    }
}
