package app.talkie.ui;

import android.content.DialogInterface;

import com.game.window.TalkieService;

/**
 * OK of the service's storage-permission dialog (12): brings MainActivity back (its message 14).
 * The service has this one dialog button, so the type is always 0.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener
{
  public final TalkieService service;

  /**
   * type isn't stored, since this one button is the only user.
   */
  public DialogClickListener(int type, TalkieService service)
  {
    this.service = service;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // which is ignored, so any button of the dialog does the same.
    this.service.game.mainHandler.sendEmptyMessage(14);
  }
}
