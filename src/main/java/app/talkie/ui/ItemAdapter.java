package app.talkie.ui;

import list.RowAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.internal.ads.lo;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Builds rows from a layout resource. Each view is looked up once when the holder is created, so
 * binding never calls findViewById.
 */
public final class ItemAdapter extends RowAdapter
{
  public lo talkieState;
  public ConcurrentSkipListMap items;

  @Override
  public final ItemViewHolder createViewHolder(ViewGroup paramViewGroup)
  {
    // attachToRoot is false, so the row is not added to the parent here and the list attaches it
    // itself.
    View view = LayoutInflater.from(paramViewGroup.getContext()).inflate(2131296269, paramViewGroup, false);
    ItemViewHolder holder = new ItemViewHolder(view);
    holder.container = ((LinearLayout)view.findViewById(2131165248));
    holder.title = ((TextView)view.findViewById(2131165252));
    holder.checkBox = ((CheckBox)view.findViewById(2131165233));
    holder.icon1 = ((ImageView)view.findViewById(2131165281));
    holder.icon2 = ((ImageView)view.findViewById(2131165294));
    return holder;
  }
}
