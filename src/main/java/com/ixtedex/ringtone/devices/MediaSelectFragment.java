/*
 * Lists the device's audio files from the external and internal MediaStore tables as one
 * searchable list, and runs edit, set-as-ringtone, alarm or notification, and delete actions on a
 * chosen entry. onCreateView checks storage, builds the first cursor and the adapter, and wires
 * the item tap, the context menu and the search box. buildFilteredCursor is the only place queries
 * are built; refreshCursor swaps its result into the adapter whenever the search text changes. The
 * popup buttons and the context menu items act on whichever row the adapter's cursor is positioned
 * at when they read it. Nothing works before onCreateView has set activity and adapter.
 */
package com.ixtedex.ringtone.devices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixtedex.ringtone.devices.media.MediaPathFilter;
import com.ixtedex.ringtone.devices.util.RingtoneSetter;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that lists the audio files on the device and lets the user
 * edit them, set them as ringtone or alarm, or delete them.
 */
public class MediaSelectFragment extends Fragment implements TextWatcher {

    /**
     * Projection for the internal table. The last entry is the table's content URI in double
     * quotes, so each row carries its source table as a constant column that deleteSelected reads
     * back to build the row's own URI.
     */
    private static final String[] internalColumns = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "\""

    };
    /**
     * Same projection as internalColumns, but with the external URI as the last entry. The two
     * differ only in that column's name, which is why deleteSelected tries both names.
     */
    private static final String[] externalColumns = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "\""
    };
    /**
     * Set from getActivity() in onCreateView. Every query, dialog and toast goes through it, so it
     * is null until then.
     */
    public Activity activity;
    /**
     * Created in onCreateView, unless storage is unusable or the first query throws. Its cursor is
     * replaced on each search change.
     */
    private SimpleCursorAdapter adapter;
    private TextView searchBox;
    private ListView listView;
    private View rootView;
    /**
     * True when the host activity was started with ACTION_GET_CONTENT. It is forwarded to the
     * editor as the was_get_content_intent extra.
     */
    private boolean wasGetContentIntent;
    /**
     * Managed query on the internal audio table, ordered by TITLE_KEY. Selection and arguments
     * come from buildFilteredCursor.
     */
    private Cursor queryInternal(String filter, String[] filterArgs) {
        return activity.managedQuery(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                internalColumns,
                filter,
                filterArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    /* paopao dialog */
    private ViewFlipper flipper;
    /**
     * Stays null until the first row tap; the item click listener reads it so that no second popup
     * opens while one is showing.
     */
    PopupWindow popup = null;

    /**
     * Takes the path from the adapter cursor's current row and shows the success toast straight
     * after the RingtoneSetter call.
     */
    private void setAsRingtone() {

        RingtoneSetter.setRingtone(getActivity(),getSelectedPath());
        Toast.makeText(activity, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps the action layout in a ViewFlipper so the popup gets the menu_in and menu_out
     * animations. It shows the popup, then moves it beside the tapped row and binds the four
     * buttons.
     */
    private void showContextPopup(View anchor) {
        View view = LayoutInflater.from(activity).inflate(R.layout.paopao_alert_dialog, null);
        flipper = new ViewFlipper(activity.getApplicationContext());
        flipper.setInAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.menu_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.menu_out));
        flipper.setAnimateFirstView(true);
        flipper.addView(view);

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The screen height in pixels; it drives the vertical offset computed below.
        int height = windowManager.getDefaultDisplay().getHeight();

        popup = new PopupWindow(flipper, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup first appears at the window's left edge; update() further down moves it to its
        // final spot.
        popup.showAtLocation(anchor, Gravity.LEFT, 0, 0);
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);
        // Only touches that no button consumes reach the content view's listener, and such a touch
        // closes the popup.
        popup.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                popup.setFocusable(false);
                popup.dismiss();
                return true;
            }
        });


        // Place the popup next to the tapped row, flipping its arrow when the row is near the top
        int y = (-height / 2) + anchor.getBottom();
        // Example with a height of 1920: a row whose bottom is at 200 gives y = -760. That is
        // below -480, so y becomes -480 + 200 = -280 and the up-arrow background is used. A bottom
        // of 1200 gives y = 240 and keeps the down arrow.
        if (y < -height / 4) {
            y = (-height / 4) + anchor.getBottom();
            flipper.setBackgroundDrawable(getResources().getDrawable(R.drawable.apppopwin_slider_background_up));
        } else {
            flipper.setBackgroundDrawable(getResources().getDrawable(R.drawable.apppopwin_slider_background_down));
        }
        flipper.startFlipping();
        // The interval is in milliseconds, here 200 seconds. With a single child view, flipping
        // shows no change.
        flipper.setFlipInterval(200000);
        // Moves the popup to x = 20 and the computed y. Passing -1 for width and height keeps the
        // current size.
        popup.update(20, y, -1, -1);


        // Each button runs its action before dismissing. The action reads the adapter cursor at
        // its current position.
        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                editSelected();
                popup.dismiss();
            }
        });
        view.findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setAsRingtone();
                popup.dismiss();
            }
        });
        view.findViewById(R.id.alarm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setAsAlarm();
                popup.dismiss();
            }
        });
        view.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                confirmDelete();
                popup.dismiss();
            }
        });

    }


    /**
     * Picks the icon and row background from the first set flag, in the order ringtone, alarm,
     * notification, music. A file flagged both alarm and music gets the alarm look. If no flag is
     * set, the icon and background are left as they are.
     */
    private void updateRowIcon(ImageView view, Cursor c) {
        int col;
        col = c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
        if (c.getInt(col) != 0) {
            view.setImageResource(R.drawable.type_ringtone);
            // The icon's parent is the row container whose background gets tinted.
            View bkgnd = (View) view.getParent();
            bkgnd.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_ringtone1));
        } else {
            col = c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM);
            if (c.getInt(col) != 0) {
                view.setImageResource(R.drawable.type_alarm);
                View bkgnd = (View) view.getParent();
                bkgnd.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_alarm1));
            } else {
                col = c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION);
                if (c.getInt(col) != 0) {
                    view.setImageResource(R.drawable.type_notification);
                    View bkgnd = (View) view.getParent();
                    bkgnd.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_notification1));
                } else {
                    col = c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC);
                    if (c.getInt(col) != 0) {
                        view.setImageResource(R.drawable.type_music);
                        View bkgnd = (View) view.getParent();
                        bkgnd.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_music1));
                    }
                }
            }
        }

        String filename = c.getString(
                c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // This check runs after the type flags, so the unsupported colour replaces any type colour
        // while the type icon stays.
        if (!MediaPathFilter.isFilenameSupported(filename)) {
            View bkgnd = (View) view.getParent();
            bkgnd.setBackgroundColor(getResources().getColor(R.color.type_bkgnd_unsupported1));
        }
    }

    /**
     * Error dialog that cannot be cancelled. Its only button finishes the host activity.
     */
    private void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(activity)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Same as queryInternal, but on the external audio table.
     */
    private Cursor queryExternal(String filter, String[] filterArgs) {
        return activity.managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                externalColumns,
                filter,
                filterArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * Mirrors setAsRingtone, using RingtoneSetter.setAlarm and the alarm success message.
     */
    private void setAsAlarm() {
        RingtoneSetter.setAlarm(getActivity(),getSelectedPath());
        Toast.makeText(
                activity,
                R.string.default_alarm_success_message,
                Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Reached only through context menu item 8; the popup has no notification button.
     */
    private void setAsNotification() {
        RingtoneSetter.setNotification(getActivity(), getSelectedPath());
        Toast.makeText(activity, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message depends on whether the row's artist equals the app's artist_name string. The
     * title comes from the first set type flag, falling back to a generic audio title. The file is
     * removed only if the positive button is pressed. Nothing happens when the adapter has no
     * cursor.
     */
    private void confirmDelete() {
        Cursor c = adapter.getCursor();
        if (c != null) {
            String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            CharSequence message;
            if (artist.equals(getResources().getText(R.string.artist_name))) {
                message = getResources().getText(R.string.confirm_delete_ringdroid);
            } else {
                message = getResources().getText(R.string.confirm_delete_non_ringdroid);
            }
            CharSequence title;
            if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
                title = getResources().getText(R.string.delete_ringtone);
            } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0) {
                title = getResources().getText(R.string.delete_alarm);
            } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
                title = getResources().getText(R.string.delete_notification);
            } else if (c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
                title = getResources().getText(R.string.delete_music);
            } else {
                title = getResources().getText(R.string.delete_audio);
            }
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(
                            R.string.delete_ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deleteSelected();
                                }
                            })
                    .setNegativeButton(
                            R.string.delete_cancel_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    /* nothing */
                                }
                            })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Returns the DATA file path of the cursor's current row, or null when the adapter has no
     * cursor.
     */
    private String getSelectedPath() {
        Cursor c = adapter.getCursor();
        if (c != null) {
            return c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        }
        return null;
    }

    /**
     * The file is deleted from disk before its MediaStore row. A missing URI column or a failed
     * file delete shows the error dialog, which finishes the activity, and the row is left in
     * place.
     */
    private void deleteSelected() {
        Cursor c = adapter.getCursor();
        String filename = c.getString(
                c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // Looks up the same quoted text used in the projections, internal first and then external.
        // A row from either table therefore resolves.
        int uriIndex = c.getColumnIndex("\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "\"");
        if (uriIndex == -1) {
            uriIndex = c.getColumnIndex("\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "\"");
        }
        if (uriIndex == -1) {
            showErrorDialog(getResources().getText(R.string.delete_failed));
            return;
        }

        File f = new File(filename);
        if (!f.delete()) {
            showErrorDialog(getResources().getText(R.string.delete_failed));
            return;
        }

        String baseUri = c.getString(uriIndex);
        String idKey = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        String finalUri = baseUri + "/" + idKey;
        activity.getContentResolver().delete(Uri.parse(finalUri), null, null);
    }

    /**
     * Starts RingdroidEditActivity explicitly with ACTION_EDIT and the file path as the data URI.
     * Request code 1 is the code onActivityResult accepts. Any exception while building or
     * starting the intent is only logged.
     */
    private void editSelected() {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(getSelectedPath()));
            intent.putExtra("was_get_content_intent", wasGetContentIntent);
            intent.setClassName("com.ixtedex.ringtone.devices", "com.ixtedex.ringtone.devices.RingdroidEditActivity");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }

    /**
     * Rebuilds the cursor from the current search text. SimpleCursorAdapter.changeCursor closes
     * the cursor it replaces.
     */
    private void refreshCursor() {
        adapter.changeCursor(buildFilteredCursor(searchBox.getText().toString()));
    }

    /**
     * Builds one selection and argument list and runs it on both tables. If the supported
     * extensions were mp3 and wav, the selection becomes (((_DATA LIKE ?) OR (_DATA LIKE ?))) AND
     * (_DATA NOT LIKE ?), with arguments %.mp3, %.wav and %espeak-data/scratch%.
     */
    Cursor buildFilteredCursor(String filter) {
        ArrayList<String> params = new ArrayList<String>();
        // Match any of the supported file extensions
        String filterSql = "(";
        for (String e : MediaPathFilter.getSupportedExtensions()) {
            params.add("%." + e);
            // Until the first term is added the string holds only "(", so " OR " goes before every
            // term except the first.
            if (filterSql.length() > 1) {
                filterSql += " OR ";
            }
            filterSql += "(_DATA LIKE ?)";
        }
        filterSql += ")";

        // Skip eSpeak's scratch files
        filterSql = "(" + filterSql + ") AND (_DATA NOT LIKE ?)";
        params.add("%espeak-data/scratch%");

        // Add the user-entered filter
        if ((filter != null) && (filter.length() > 0)) {
            // Example: the text bell becomes %bell%, bound three times, once each for title,
            // artist and album. A % or _ typed by the user acts as a LIKE wildcard.
            String fuzzyFilter = "%" + filter + "%";
            filterSql = "(" + filterSql + " AND ((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))";
            params.add(fuzzyFilter);
            params.add(fuzzyFilter);
            params.add(fuzzyFilter);
        }

        // The same selection and arguments go to both tables, so their placeholders line up.
        String[] paramArray = params.toArray(new String[params.size()]);
        Cursor sdcardCursor = queryExternal(filterSql, paramArray);
        Cursor phoneCursor = queryInternal(filterSql, paramArray);

        // External rows come first, then internal rows, each block sorted by title key on its own.
        Cursor[] cs = {sdcardCursor, phoneCursor};
        Cursor c = new MergeCursor(cs) {
            @Override
            public boolean requery() {
                // Each part tells the adapter of its requery before this cursor resets its row,
                // so the row is forgotten first.
                moveToPosition(-1);
                return super.requery();
            }
        };
        // The host activity manages this cursor across its lifecycle, alongside the two managed
        // cursors inside it.
        activity.startManagingCursor(c);

        return c;
    }

    /**
     * Every edit to the search box rebuilds the cursor and reruns both queries.
     */
    public void afterTextChanged(Editable s) {
        refreshCursor();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only a result for request code 1 with RESULT_OK counts. The editor's data intent becomes the
     * host activity's result, and the host finishes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        if (requestCode != 1) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        activity.setResult(Activity.RESULT_OK, dataIntent);
        activity.finish();
    }

    /**
     * The IDs match those added in onCreateContextMenu. ID 7 has no case here, so it falls through
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 3:
                editSelected();
                return true;
            case 4:
                setAsRingtone();
                return true;
            case 5:
                setAsAlarm();
                return true;
            case 6:
                confirmDelete();
                return true;
            case 8:
                setAsNotification();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Cursor c = adapter.getCursor();
        // The header shows the title of the row the adapter's cursor currently sits on.
        menu.setHeaderTitle(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));

        menu.add(0, 3, 0, R.string.context_menu_edit);
        menu.add(0, 4, 0, R.string.context_menu_defaultRington);
        menu.add(0, 8, 0, R.string.context_menu_defaultNotification);
        menu.add(0, 5, 0, R.string.context_menu_defaultAlarm);
        menu.add(0, 7, 0, R.string.context_menu_addToContact);
        menu.add(0, 6, 0, R.string.context_menu_delete);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured first, because every later method relies on this field.
        activity = this.getActivity();

        rootView = inflater.inflate(R.layout.media_select, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview_library);

        // A read-only, shared or otherwise unmounted storage state shows an error and returns the
        // view with no adapter, binder, context menu or search listener.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showErrorDialog(getResources().getText(R.string.sdcard_readonly));
            return rootView;
        }
        if (status.equals(Environment.MEDIA_SHARED)) {
            showErrorDialog(getResources().getText(R.string.sdcard_shared));
            return rootView;
        }
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showErrorDialog(getResources().getText(R.string.no_sdcard));
            return rootView;
        }

        // Compares the host intent's action with ACTION_GET_CONTENT to set wasGetContentIntent for
        // the editor.
        wasGetContentIntent = activity.getIntent().getAction().equals(
                Intent.ACTION_GET_CONTENT);

        // A SecurityException or IllegalArgumentException from the queries is logged, and the view
        // is returned without the binder, context menu or search hookup.
        try {

            Cursor c = buildFilteredCursor("");
            String[] from = new String[]{
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media._ID
            };

            int[] to = new int[]{R.id.row_artist, R.id.row_album, R.id.row_title, R.id.row_icon};
            adapter = new SimpleCursorAdapter(activity, R.layout.media_select_row, c, from, to);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Opens the popup only when none exists yet or the previous one has been
                    // dismissed.
                    if (popup == null || !popup.isShowing()) {
                        showContextPopup(view);
                    }
                }
            });

        } catch (SecurityException e) {
            Log.e("Ringdroid", e.toString());
            return rootView;
        } catch (IllegalArgumentException e) {
            Log.e("Ringdroid", e.toString());
            return rootView;
        }

        // The _ID column is mapped to row_icon only so that this binder runs once per row to set
        // the icon. Every other view returns false and gets the adapter's default text binding.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                int viewId = view.getId();

                if (viewId == R.id.row_icon) {
                    updateRowIcon((ImageView) view, cursor);
                    return true;
                } else {
                    return false;
                }
            }
        });


        registerForContextMenu(listView);

        // The search box may be missing from the layout; without it the list keeps the unfiltered
        // cursor.
        searchBox = (TextView) rootView.findViewById(R.id.search_filter);
        if (searchBox != null) {
            searchBox.addTextChangedListener(this);
        }

        return rootView;

    }


}
