package app.talkie.ui;

import android.view.View;

import com.game.window.TalkieService;

/**
 * The peers dialog's toolbar: type 0 volume control, 1 close, 2 record or stop recording.
 */
public final class ToolbarClickListener implements View.OnClickListener
{
  public final int type;
  public final TalkieService service;

  public ToolbarClickListener(int type, TalkieService service)
  {
    this.type = type;
    this.service = service;
  }

  @Override
  public final void onClick(View view)
  {
    // Types other than 0 to 2 do nothing.
    switch (this.type)
    {
      case 0:
        this.service.handler.sendEmptyMessage(8);
        break;
      case 1:
        this.service.dialog.dismiss();
        break;
      case 2:
        // count 0 means no recording runs yet.
        this.service.handler.sendEmptyMessage(this.service.chatSession.count == 0 ? 9 : 10);
        break;
    }
  }
}
