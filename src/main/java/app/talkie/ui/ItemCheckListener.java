/*
 * Click handler for a row's checkbox: finds the channel at the row's position and sets its active
 * flag to match the checkbox.
 */
package app.talkie.ui;

import android.view.View;
import android.widget.CheckBox;

import app.audio.stream.AudioChannel;

import java.util.concurrent.ConcurrentSkipListMap;

public final class ItemCheckListener implements View.OnClickListener 
{
  public final ItemAdapter adapter;
  public final ItemViewHolder holder;
  public final CheckBox checkBox;

  public ItemCheckListener(ItemAdapter adapter, ItemViewHolder holder, CheckBox checkBox)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.checkBox = checkBox;
  }

  @Override
  public final void onClick(View view) {
    int i = this.holder.getPosition();
    ConcurrentSkipListMap<?, AudioChannel> channels = this.adapter.talkieState.players;
    AudioChannel channel = null;

    int k = 0;
    // Walks talkieState.players in key order up to the position. A position of -1 or past the end
    // leaves channel null, and the click then does nothing.
    for (AudioChannel candidate : channels.values())
    {
      if (k == i)
      {
        channel = candidate;
        break;
      }

      ++k;
    }

    if (channel != null)
    {
      if (this.checkBox.isChecked())
        channel.active = true;
      else
        channel.active = false;
    }
  }
}
