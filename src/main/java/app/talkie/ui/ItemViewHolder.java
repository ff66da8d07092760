/*
 * Holds one row's views. ItemAdapter.onCreateViewHolder fills the fields after construction, so
 * they stay null until then.
 */
package app.talkie.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder
{
  public LinearLayout container;
  public TextView title;
  public CheckBox checkBox;
  public ImageView icon1;
  public ImageView icon2;

  public ItemViewHolder(View itemView)
  {
    super(itemView);
  }
}
