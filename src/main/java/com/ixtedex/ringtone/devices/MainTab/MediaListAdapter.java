/*
 * Shows MakeActivity's media rows with artist, album, title and a type icon, and turns each row's
 * menu into calls on that activity. getView binds a row and attaches a listener that opens a
 * three-action dialog. The dialog listener stores the item as selectedItem and then calls
 * setAsRingtone, setAsAlarm or confirmDelete, so the context must be a MakeActivity.
 */
package com.ixtedex.ringtone.devices.MainTab;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtedex.ringtone.devices.R;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends BaseAdapter {

  private List<MediaItem> items = null;
  private Context context;
  private LayoutInflater inflater;

  public MediaListAdapter(Context context, List<MediaItem> items) {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(context);
  }

  /**
   * Casts the context to MakeActivity and loads a fresh list from its reloadMediaItems.
   */
  public void reload() {
    setItems( ( (MakeActivity) context ).reloadMediaItems() );
  }

  public void setItems(List<MediaItem> items) {
    // A null list becomes empty, so getView and getItem never read null after this call.
    if (items != null)
      this.items = items;
    else
      this.items = new ArrayList<MediaItem>();

    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MediaViewHolder holder;

    // Recycles a row by caching its views in a holder stored as the view's tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.media_select_row, null);
      holder = new MediaViewHolder();
      holder.artist = (TextView) convertView.findViewById(R.id.row_artist);
      holder.album = (TextView) convertView.findViewById(R.id.row_album);
      holder.title = (TextView) convertView.findViewById(R.id.row_title);
      holder.icon = (ImageView) convertView.findViewById(R.id.row_icon);
      holder.menuButton = (ImageView) convertView.findViewById(R.id.img_menu);
      convertView.setTag(holder);
    } else {
      holder = (MediaViewHolder) convertView.getTag();
    }

    MediaItem item = items.get(position);
    holder.artist.setText(items.get(position).getArtist());
    holder.album.setText(items.get(position).getAlbum());
    holder.title.setText(items.get(position).getTitle());
    holder.icon.setBackgroundResource(getIconRes(item));
    // A new listener on each bind keeps a recycled row's menu tied to the item it now shows.
    holder.menuButton.setOnClickListener( new MediaMenuClickListener(item) );

    return convertView;
  }

  /**
   * The first nonzero flag picks the icon: ringtone, then alarm, then notification. Anything else,
   * including music, gets ic_music.
   */
  private int getIconRes( MediaItem item ){
    return item.isRingtone() != 0?
                    R.drawable.ic_phone_pell:
                    item.isAlarm() != 0?
                            R.drawable.ic_alarm_pell:
                            item.isNotification() != 0?
                                    R.drawable.ic_msg_pell:
                                    R.drawable.ic_music;
  }

  static class MediaViewHolder {
    private TextView artist;
    private TextView album;
    private TextView title;
    private ImageView icon;
    private ImageView menuButton;
  }

  class MediaMenuClickListener implements View.OnClickListener{
    private final MediaItem item;

    MediaMenuClickListener(MediaItem item){
      this.item = item;
    }

    @Override
    public void onClick(View v) {
      showItemDialog(item);
    }
  }

  private void showItemDialog(MediaItem item) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
    builder.setTitle(item.getTitle());

    // Reuses the layout that FileListAdapter also uses, but wires only the ringtone, alarm and
    // delete rows. The edit and rename rows keep whatever visibility the layout gives them.
    View dialogView = inflater.inflate(R.layout.activity_spinner_tip, null);
    TextView set_Ringtones = (TextView) dialogView.findViewById(R.id.set_Ringtones);
    TextView set_alarm = (TextView) dialogView.findViewById(R.id.set_alarm);
    TextView delete = (TextView) dialogView.findViewById(R.id.delete);

    builder.setView(dialogView);

    AlertDialog dialog = builder.create();
    dialog.show();

    MediaDialogClickListener listener = new MediaDialogClickListener(dialog, item);
    set_Ringtones.setOnClickListener(listener);
    set_alarm.setOnClickListener(listener);
    delete.setOnClickListener(listener);
  }

  class MediaDialogClickListener implements View.OnClickListener {
    private AlertDialog dialog;
    private MediaItem item;

    public MediaDialogClickListener(AlertDialog dialog, MediaItem item) {
      this.dialog = dialog;
      this.item = item;
    }

    @Override
    public void onClick(View v) {
      // The item is stored before the call because each MakeActivity action reads selectedItem. An
      // unmatched id still dismisses the dialog and updates the selection.
      dialog.dismiss();
      ( (MakeActivity) context ).selectedItem = item;
      switch (v.getId()) {
        case R.id.set_Ringtones:
          ( (MakeActivity) context ).setAsRingtone();
          break;
        case R.id.set_alarm:
          ( (MakeActivity) context ).setAsAlarm();
          break;
        case R.id.delete:
          ( (MakeActivity) context ).confirmDelete();
          break;
      }
    }
  }
}
