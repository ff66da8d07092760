package callback;

import app.ui.ColorPickerDialog;
import app.ui.OnColorSelectedListener;

/** The colour wheel's listener: hands the picked colour to the dialog's listener and closes it. */
public final class ColorPickerHandler implements OnColorSelectedListener {
    public final ColorPickerDialog dialog;

    public ColorPickerHandler(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onColorSelected(int color) {
        // dialog.listener must be set before a colour is picked. The colour is handed on before
        // the dialog closes.
        dialog.listener.onColorSelected(color);
        dialog.dismiss();
    }
}
