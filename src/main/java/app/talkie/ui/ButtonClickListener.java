package app.talkie.ui;

import android.view.View;
import android.widget.ImageButton;

import app.audio.AudioEncoderTask;
import com.game.window.TalkieService;

/**
 * The peers dialog's toggles. type 0 switches speaker and earpiece, 1 the microphone source,
 * 2 mutes or unmutes playback; each shows the new setting on its button.
 */
public final class ButtonClickListener implements View.OnClickListener
{
  public final TalkieService service;
  public final ImageButton button;
  public final int type;

  public ButtonClickListener(TalkieService service, ImageButton button, int type)
  {
    this.service = service;
    this.button = button;
    this.type = type;
  }

  @Override
  public final void onClick(View view)
  {
    AudioEncoderTask session = this.service.chatSession;
    // 1 - x only flips 0 and 1; any other value would fall out of both images.
    switch (this.type)
    {
      case 0:
        // Sequence 0 is the speaker (message 6), 1 the earpiece (message 7); both restart the
        // recorder in the service.
        session.sequence = 1 - session.sequence;
        // Literal resource ids; they stay right only while those ids don't move.
        this.button.setImageResource(session.sequence == 0 ? 2131099697 : 2131099696);
        this.service.handler.sendEmptyMessage(session.sequence == 0 ? 6 : 7);
        break;
      case 1:
        // Source 0 is voice communication, 1 the plain microphone; the recorder restarts with it.
        session.audioSource = 1 - session.audioSource;
        this.button.setImageResource(session.audioSource == 0 ? 2131099701 : 2131099700);
        // Raised after audioSource changes, so the new source is already set when the stop is
        // acted on.
        session.stopRequested = true;
        break;
      case 2:
        // Flag 1 mutes playback.
        session.flag = 1 - session.flag;
        this.button.setImageResource(session.flag == 0 ? 2131099674 : 2131099673);
        break;
    }
  }
}
