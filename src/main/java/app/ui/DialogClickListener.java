package app.ui;

import android.content.DialogInterface;

import com.game.wifitalkie2.MainActivity;

/**
 * Dialog button listener that passes the choice on to the current scene.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Reference to the Activity.
     */
    public final MainActivity activity;

    public final int mode;

    private final static int TYPE_SEND_MESSAGE = 0;

    /**
     * Initializes this object.
     *
     * @param activity the MainActivity.
     */
    public DialogClickListener(MainActivity activity,int type) {
        super();
        this.mode = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case TYPE_SEND_MESSAGE:
                // The input text is stored before the event so the scene can read it when handling
                // 6.
                activity.gameBean.userName = activity.nameInput.getText().toString();
                activity.gameBean.getCurrentScene().onEvent(6);
                break;
            default:
                // Any mode besides 0 sends event 9 and ignores which button was pressed.
                activity.gameBean.getCurrentScene().onEvent(9);
                break;
        }
    }
}
