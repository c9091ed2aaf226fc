/*
 * Binds a list of FileInfo records to rows in FileViewFragmentActivity and sends each row's menu
 * choices back to that activity. getView fills each row with the file name and a mm:ss length, and
 * picks the row icon from the two static play fields. Tapping a row's menu button opens a dialog
 * with five actions. The dialog's listener writes the chosen item and position into the activity's
 * selectedFile and basePosition fields and then calls the matching activity method, so the context
 * passed in must be a FileViewFragmentActivity.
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
import com.ixtedex.ringtone.devices.browser.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

  private Context context;
  private List<FileInfo> fileItems;
  private LayoutInflater inflater;
  /**
   * Static, so every instance of this adapter shares one playing row. The value -1 matches no row,
   * because list positions start at 0.
   */
  private static int playingPosition = -1;
  /**
   * Only the values 2 and 3 get their own icon in getView. Any other value falls back to ic_pell
   * for the playing row.
   */
  private static int playState = 1;

  public FileListAdapter(Context context, List<FileInfo> fileItems) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.fileItems = fileItems;
  }

  static public void setPlayingPosition(int position) {
    playingPosition = position;
  }

  static public void setPlayState(int state) {
    playState = state;
  }

  /**
   * Casts the context, so this throws ClassCastException unless the adapter was built with a
   * FileViewFragmentActivity.
   */
  public void reloadFromActivity() {
    setItems(((FileViewFragmentActivity) context).reloadFiles());
  }

  public void setItems(List<FileInfo> fileItems) {
    // A null list is swapped for an empty one, so getItem and getView never read a null list after
    // this call.
    if (fileItems != null)
      this.fileItems = fileItems;
    else
      this.fileItems = new ArrayList<FileInfo>();

    notifyDataSetChanged();
  }

  private void showFileMenu(FileInfo item, int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
    builder.setTitle(item.fileName);

    // The layout is shared with MediaListAdapter. Here the edit and rename rows and their two
    // views are forced visible, so all five actions show.
    View dialogView = inflater.inflate(R.layout.activity_spinner_tip, null);
    TextView edit = (TextView) dialogView.findViewById(R.id.set_edit);
    TextView upname = (TextView) dialogView.findViewById(R.id.set_upname);
    View set_view = dialogView.findViewById(R.id.set_view);
    View set_views = dialogView.findViewById(R.id.set_views);
    TextView set_Ringtones = (TextView) dialogView.findViewById(R.id.set_Ringtones);
    TextView set_alarm = (TextView) dialogView.findViewById(R.id.set_alarm);
    TextView delete = (TextView) dialogView.findViewById(R.id.delete);
    edit.setVisibility(View.VISIBLE);
    set_view.setVisibility(View.VISIBLE);
    upname.setVisibility(View.VISIBLE);
    set_views.setVisibility(View.VISIBLE);
    builder.setView(dialogView);

    AlertDialog dialog = builder.create();
    dialog.show();

    // One listener serves all five rows and keeps the dialog so it can dismiss it. The dialog is
    // already showing when the listeners are attached.
    FileDialogClickListener listener = new FileDialogClickListener(dialog, item, position);
    edit.setOnClickListener(listener);
    upname.setOnClickListener(listener);
    set_Ringtones.setOnClickListener(listener);
    set_alarm.setOnClickListener(listener);
    delete.setOnClickListener(listener);
  }

  @Override
  public int getCount() {
    return fileItems == null ? 0 : fileItems.size();
  }

  @Override
  public Object getItem(int position) {
    return fileItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    FileViewHolder holder;

    // Recycles a row: its inflated views are stored in the tag once, then reused on later calls.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.activity_fileviewfragment_item, null);
      holder = new FileViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
      holder.name = (TextView) convertView.findViewById(R.id.file_name);
      holder.timeLength = (TextView) convertView.findViewById(R.id.file_time_length);
      holder.menu = (ImageView) convertView.findViewById(R.id.file_menu);
      convertView.setTag(holder);
    } else {
      holder = (FileViewHolder) convertView.getTag();
    }

    // Every row not playing gets ic_pell. The next block overwrites the playing row's icon with
    // one chosen by playState.
    if (playingPosition == position) {
      holder.icon.setBackgroundResource(R.drawable.ic_play);
    } else
      holder.icon.setBackgroundResource(R.drawable.ic_pell);

    if (playingPosition == position) {
      if (playState == 2) {
        holder.icon.setBackgroundResource(R.drawable.ic_play);
      } else if (playState == 3) {
        holder.icon.setBackgroundResource(R.drawable.ic_stop);
      } else
        holder.icon.setBackgroundResource(R.drawable.ic_pell);
    }

    holder.name.setText(fileItems.get(position).fileName);
    // totalTime is treated as milliseconds. For example, 125000 gives 125 s and prints "02:05".
    // Lengths of 100 minutes or more print three minute digits, such as "100:00".
    int time = (int) (fileItems.get(position).totalTime / 1000L);
    holder.timeLength.setText(String.format("%02d:%02d", time / 60, time % 60));

    // A new listener is made on each bind, so a recycled row's menu opens the item now shown in
    // it, not the item it showed before.
    holder.menu.setOnClickListener(new FileMenuClickListener(fileItems.get(position), position));

    return convertView;
  }

  static class FileViewHolder {
    private ImageView icon;
    private TextView name;
    private TextView timeLength;
    private ImageView menu;
  }

  class FileMenuClickListener implements View.OnClickListener {
    private final FileInfo item;
    private final int position;

    FileMenuClickListener(FileInfo item, int position) {
      this.item = item;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      showFileMenu(item, position);
    }
  }

  class FileDialogClickListener implements View.OnClickListener {
    private AlertDialog dialog;
    private FileInfo item;
    private int position;

    public FileDialogClickListener(AlertDialog dialog, FileInfo item, int position) {
      this.dialog = dialog;
      this.item = item;
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      // Dismisses first, then stores the selection, because each activity method reads
      // selectedFile and basePosition.
      dialog.dismiss();
      ((FileViewFragmentActivity) context).selectedFile = item;
      ((FileViewFragmentActivity) context).basePosition = position;
      // An id that matches no case does nothing more, but the dialog is still dismissed and the
      // selection still stored.
      switch (v.getId()) {
        case R.id.set_edit:
          ((FileViewFragmentActivity) context).editRingtone();
          break;
        case R.id.set_upname:
          ((FileViewFragmentActivity) context).showRenameDialog();
          break;
        case R.id.set_Ringtones:
          ((FileViewFragmentActivity) context).setAsRingtone();
          break;
        case R.id.set_alarm:
          ((FileViewFragmentActivity) context).setAsAlarm();
          break;
        case R.id.delete:
          ((FileViewFragmentActivity) context).confirmDelete();
          break;
      }
    }
  }
}
