/*
 * Lists every audio row in the external MediaStore, opens a tapped track in the editor, and serves
 * the set-as-ringtone, set-as-alarm and delete actions that MediaListAdapter's menu calls.
 * onCreate queries the store into mediaItems and wraps that list in the static mediaAdapter. These
 * actions read selectedItem, which the adapter's dialog listener sets just before the call. Each
 * action then re-queries the store and gives the adapter the fresh list, so row icons show the new
 * flags. A single native ad is loaded alongside: the CTService callbacks come first, a fall back
 * to NativeAds follows on failure, and the results are posted to handler for display.
 */
package com.ixtedex.ringtone.devices.MainTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.core.MultiAdsEventListener;
import com.ixtedex.ringtone.devices.R;
import com.ixtedex.ringtone.devices.util.RingtoneSetter;
import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.api.AdListener;
import com.mobpower.nativeads.api.NativeAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeActivity extends Activity {
  // Request codes
  static final private int REQUEST_CODE_EDIT = 1;

  /**
   * queryMediaItems reads columns by index, so the order here is a contract: index 0 is artist, 3
   * is _ID, 5 is the file path and 8 is is_music. Reordering this array means changing those reads
   * too.
   */
  public static final String[] projection = new String[]{
          Audio.Media.ARTIST,
          Audio.Media.ALBUM,
          Audio.Media.TITLE,
          android.provider.BaseColumns._ID,
          Audio.Media.IS_RINGTONE,
          Audio.Media.DATA,
          Audio.Media.IS_ALARM,
          Audio.Media.IS_NOTIFICATION,
          Audio.Media.IS_MUSIC
  };
  private ListView listView;
  private Button returnButton;
  /**
   * Sent to the editor as the was_get_content_intent extra.
   */
  private boolean wasGetContentIntent;

  private RelativeLayout adLayout;
  private TextView      adTitleView;
  private TextView      adDescView;
  private ImageView     adImageView;

  /**
   * Built during activity construction on the main thread, so it is bound to the main looper and
   * may touch views. Message 1 displays the CTService ads and message 2 displays the NativeAds
   * ones. Each case shows only the first ad in its list, or hides adLayout when none is held.
   */
  private Handler handler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch(msg.what){
        case 1:
          if(multiNativeAds.size() > 0){
            adLayout.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(multiNativeAds.get(0).getImageUrl()).into(adImageView);
            adDescView.setText(multiNativeAds.get(0).getDesc());
            adTitleView.setText(multiNativeAds.get(0).getTitle());
            multiNativeAds.get(0).registeADClickArea(adLayout);
          } else{
            adLayout.setVisibility(View.GONE);
          }
          break;
        case 2:
          // nativeAds is also required here, because registerView on it wires the click handling
          // onto adLayout.
          if(ads.size() > 0 && nativeAds != null){
            adLayout.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(ads.get(0).getImageUrl()).into(adImageView);
            adTitleView.setText(ads.get(0).getTitle());
            adDescView.setText(ads.get(0).getBody());
            nativeAds.registerView(ads.get(0), adLayout);
          } else{
            adLayout.setVisibility(View.GONE);
          }
          break;
      }
    }
  };

  /**
   * The ad lists only grow through addAll and are never cleared, so index 0 keeps the first ad
   * ever received.
   */
  List<CTAdvanceNative> multiNativeAds = new ArrayList<>();
  private NativeAds nativeAds = null;
  List<Ad> ads = new ArrayList<>();

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.media_select);

    // Inflate our UI from its XML layout description.
    listView = (ListView) findViewById(R.id.listview_library);
    adLayout = (RelativeLayout) findViewById(R.id.adlayout);
    adTitleView = (TextView) findViewById(R.id.adName);
    adDescView = (TextView) findViewById(R.id.adDesc);
    adImageView = (ImageView) findViewById(R.id.adImage);

    mediaItems = queryMediaItems();
    mediaAdapter = new MediaListAdapter(this, mediaItems);
    listView.setAdapter(mediaAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startEditor(mediaItems.get(position).getPath());
      }
    });

    returnButton = (Button) findViewById(R.id.btn_return);
    returnButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // NativeAds is created and filled up front, but in this class loadMobpowerAds is only reached
    // from the CTService failure callback.
    nativeAds = new NativeAds(this, "YOUR_MOBPOWER_PLACEMENT_ID", 10);
    nativeAds.fill();

    loadNativeAds();
  }

  public void loadNativeAds(){
    MultiAdsEventListener eventListener = new MultiAdsEventListener(){
      @Override
      public void onMultiNativeAdsSuccessful(List<CTAdvanceNative> ads) {
        // A successful but empty result posts nothing, so adLayout keeps its current visibility.
        if(ads.size() > 0){
          multiNativeAds.addAll(ads);
          handler.sendEmptyMessage(1);
        }
      }

      @Override
      public void onAdviewClicked(CTNative adView) {
        super.onAdviewClicked(adView);
      }

      @Override
      public void onAdviewGotAdFail(CTNative adView) {
        loadMobpowerAds();
      }
    };
    CTService.getMultiNativeAds(10, "YOUR_CLOUDTECH_SLOT_ID", this, CTImageRatioType.RATIO_1_TO_1, eventListener);
  }

  public void loadMobpowerAds(){
    // The listener is set before loadAd so the first result is delivered to it. After each load,
    // fill() is called again. Load errors are ignored and leave adLayout unchanged.
    nativeAds.setListener(new AdListener() {
      @Override
      public void onAdLoaded(List<Ad> ad) {
        if(ad.size() > 0){
          ads.addAll(ad);
          handler.sendEmptyMessage(2);
        }
        nativeAds.fill();
      }

      @Override
      public void onLoadError(AdError adError) {
      }

      @Override
      public void onAdClickStart(Ad ad) {

      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onAdClickEnd(Ad ad) {

      }
    });
    nativeAds.loadAd();
  }

  /**
   * Returns null before onCreate has set mediaItems, and MediaListAdapter.setItems turns that into
   * an empty list. The old list is cleared in place first. When the adapter still holds that same
   * list object, it shows no rows until setItems hands it the new one.
   */
  public List<MediaItem> reloadMediaItems(){
    List<MediaItem> media;
    if ( mediaItems != null ){
      if(mediaItems.size() > 0){
        mediaItems.clear();
      }
      mediaItems = queryMediaItems();
      media = mediaItems;
    }
    else
      media = null;

    return media;
  }

  public List<MediaItem> queryMediaItems(){
    List<MediaItem> medias = new ArrayList<MediaItem>();
    // No selection and no sort order, so every external audio row is returned in the provider's
    // default order.
    Cursor c = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

    // A null cursor yields an empty list, not null.
    if (c != null) {
      MediaItem mediaItem = null;
      while (c.moveToNext()) {
        mediaItem = new MediaItem();
        mediaItem.setArtist(c.getString(0));
        mediaItem.setAlbum(c.getString(1));
        mediaItem.setTitle(c.getString(2));
        mediaItem.setMediaId(c.getInt(3));
        mediaItem.setRingtone(c.getInt(4));
        mediaItem.setPath(c.getString(5));
        mediaItem.setAlarm(c.getInt(6));
        mediaItem.setNotification(c.getInt(7));
        mediaItem.setMusic(c.getInt(8));

        medias.add(mediaItem);
      }
      c.close();
    }

    return medias;
  }

  /**
   * Static so refreshAdapter can reach it without an instance. It holds whichever adapter the most
   * recent onCreate built.
   */
  static public MediaListAdapter mediaAdapter;
  public MediaItem selectedItem;

  /**
   * Targets the editor by explicit class name with ACTION_EDIT and the file path as data. On any
   * exception the error is only logged and the user sees no message.
   */
  private void startEditor(String path){
    try {
      Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(path));
      intent.putExtra("was_get_content_intent", wasGetContentIntent);
      intent.setClassName("com.ixtedex.ringtone.devices", "com.ixtedex.ringtone.devices.RingdroidEditActivity");
      startActivityForResult(intent, REQUEST_CODE_EDIT);
    } catch (Exception e) {
      Log.e("Ringdroid", "Couldn't start editor");
    }
  }

  /**
   * selectedItem must already be set, which MediaDialogClickListener does. The success toast is
   * shown unconditionally. The re-query picks up the changed ringtone flag, so the row icon
   * updates.
   */
  public void setAsRingtone(){
    RingtoneSetter.setRingtone(this, selectedItem.getPath());
    Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
    if ( mediaAdapter != null )
      mediaAdapter.setItems(queryMediaItems());
  }

  public void setAsAlarm(){
    RingtoneSetter.setAlarm(this, selectedItem.getPath());
    Toast.makeText(this, R.string.default_alarm_success_message, Toast.LENGTH_SHORT).show();
    if ( mediaAdapter != null )
      mediaAdapter.setItems(queryMediaItems());
  }

  public void confirmDelete(){
    // Confirm with the user that the deletion is desired
    CharSequence dialogBody = selectedItem.getArtist().equals( getResources().getText(R.string.artist_name))?
            getResources().getText(R.string.confirm_delete_ringdroid):
            getResources().getText(R.string.confirm_delete_non_ringdroid);
    // The first nonzero flag wins, checked in the order ringtone, alarm, notification, music. For
    // example, alarm=1 with music=1 gives delete_alarm, and all zero gives delete_audio.
    CharSequence dialogTitle = selectedItem.isRingtone() != 0?
            getResources().getText(R.string.delete_ringtone):
            selectedItem.isAlarm() != 0?
                    getResources().getText(R.string.delete_alarm):
                    selectedItem.isNotification() != 0?
                            getResources().getText(R.string.delete_notification):
                            selectedItem.isMusic() != 0?
                                    getResources().getText(R.string.delete_music):
                                    getResources().getText(R.string.delete_audio);
    new AlertDialog.Builder(this)
            .setTitle(dialogTitle)
            .setMessage(dialogBody)
            .setPositiveButton(R.string.delete_ok_button,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        // selectedItem is read when OK is tapped, not when the dialog was built.
                        deleteItem(selectedItem);
                      }
                    })
            .setNegativeButton(R.string.delete_cancel_button,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing if the user cancels
                      }
                    })
            .setCancelable(true)
            .show();
  }

  /**
   * Deletes the file first; any exception is printed and the method carries on. It then removes
   * the MediaStore row by _id. For example, mediaId 42 becomes the where clause "_id = ?" with the
   * argument "42". Finally it re-queries and refreshes the adapter.
   */
  private void deleteItem(MediaItem item){
    try {
      File deleter = new File(item.getPath());
      deleter.delete();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Remove the item from the media store
    String[] whereArgs = new String[] {
            "" + item.getMediaId()
    };
    ContentResolver resolver = this.getContentResolver();
    resolver.delete(
            Audio.Media.EXTERNAL_CONTENT_URI,
            "_id = ?",
            whereArgs);

    if ( mediaItems.size() > 0 )
      mediaItems.clear();
    mediaItems = queryMediaItems();
    if ( mediaAdapter != null )
      mediaAdapter.setItems(mediaItems);
  }

  PopupWindow popupWindow = null;
  public List<MediaItem> mediaItems = null;

  /**
   * Static entry point that refreshes the current adapter through MediaListAdapter.reload, which
   * in turn calls reloadMediaItems.
   */
  public static void refreshAdapter(){
    if ( mediaAdapter != null ){
      mediaAdapter.reload();
    }
  }
}
