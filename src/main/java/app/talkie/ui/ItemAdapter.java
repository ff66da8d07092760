/*
 * Feeds a RecyclerView one row per AudioChannel in the items map, showing its name, a background
 * colour, an active checkbox and two status icons. Each bound checkbox gets its own
 * ItemCheckListener, which writes the checkbox state back to the matching channel.
 */
package app.talkie.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.stream.AudioChannel;
import com.google.android.gms.internal.ads.TalkieState;

import java.util.concurrent.ConcurrentSkipListMap;

public final class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder>
{
  public TalkieState talkieState;
  public ConcurrentSkipListMap items;

  @Override
  public final ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Views are looked up once here and kept on the holder, so binding does no lookups.
    View view = LayoutInflater.from(parent.getContext()).inflate(2131296269, parent, false);
    ItemViewHolder holder = new ItemViewHolder(view);
    holder.container = ((LinearLayout)view.findViewById(2131165248));
    holder.title = ((TextView)view.findViewById(2131165252));
    holder.checkBox = ((CheckBox)view.findViewById(2131165233));
    holder.icon1 = ((ImageView)view.findViewById(2131165281));
    holder.icon2 = ((ImageView)view.findViewById(2131165294));
    return holder;
  }

  @Override
  public final void onBindViewHolder(ItemViewHolder holder, int position)
  {
    // Rows follow the map's key order, the order ItemCheckListener counts in.
    AudioChannel channel = (AudioChannel)items.values().toArray()[position];
    holder.title.setText(channel.userName);
    // userId is used directly as the colour value.
    holder.container.setBackgroundColor(channel.userId);
    holder.checkBox.setChecked(channel.active);
    // A fresh listener replaces any earlier one on a recycled row.
    holder.checkBox.setOnClickListener(new ItemCheckListener(this, holder, holder.checkBox));
    // relayMode 0 is this device, 1 a remote one; a nonzero state means the peer lags.
    holder.icon1.setImageResource(channel.relayMode == 0 ? 2131099688 : 2131099689);
    holder.icon2.setImageResource(channel.state == 0 ? 2131099690 : 2131099691);
  }

  @Override
  public final int getItemCount()
  {
    return items.size();
  }
}
