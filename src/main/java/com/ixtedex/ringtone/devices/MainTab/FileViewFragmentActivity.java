/*
 * Lists the supported audio files in MainTabActivity.shareFolder, plays one at a time when rows
 * are tapped, and offers rename, delete, edit, set-as-ringtone and set-as-alarm actions on the
 * file held in selectedFile. Playback is tracked in three fields (mediaPlayer, playingPosition,
 * playState) and copied into static setters on FileListAdapter. Each path that starts, pauses or
 * stops the player therefore also pushes the new state to the adapter and refreshes it. File
 * changes rebuild the static files list through scanFiles, and either media scanner broadcasts or
 * a MediaStore delete keep the system audio index in step. Ads run as a fallback chain: a banner
 * first, then CTService native ads when the banner fails, then NativeAds when those fail, with
 * each native result reaching the screen through adHandler.
 */
package com.ixtedex.ringtone.devices.MainTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cloudtech.ads.core.MultiAdsEventListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixtedex.ringtone.devices.R;
import com.ixtedex.ringtone.devices.browser.AppConfig;
import com.ixtedex.ringtone.devices.browser.FileInfo;
import com.ixtedex.ringtone.devices.browser.FileUtils;
import com.ixtedex.ringtone.devices.browser.ListEvents;
import com.ixtedex.ringtone.devices.browser.RenameDialog;
import com.ixtedex.ringtone.devices.media.MediaPathFilter;
import com.ixtedex.ringtone.devices.util.RingtoneSetter;
import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.api.AdListener;
import com.mobpower.nativeads.api.NativeAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileViewFragmentActivity extends Activity implements ListView.OnItemClickListener, ListEvents.ListListener {

    private ListView fileList;
    /**
     * Static, so the static reloadAdapter can reach the adapter without an instance. It is
     * replaced on each onCreate and keeps its value after the activity is destroyed.
     */
    public static  FileListAdapter fileAdapter;
    private String currentPath;
    /**
     * List shared with the adapter. scanFiles replaces it with a new list rather than editing it,
     * so the adapter only sees a rescan once setItems is called. It is null when the folder cannot
     * be listed.
     */
    public static List<FileInfo> files;
    /**
     * The file that rename, delete, edit, ringtone and alarm work on. Nothing in this class
     * assigns it, so it must be set before any of those methods runs.
     */
    public FileInfo selectedFile;
    /**
     * Row index of the file being deleted, which deleteFile compares with playingPosition. Like
     * selectedFile, it is set from outside this class.
     */
    public  int basePosition;
    private View divider;
    private FrameLayout listFrame;
    private LinearLayout emptyView;
    private LinearLayout sdNotAvailablePage;
    private FrameLayout bannerContainer;
    private AdView adView;
    private Button returnButton;
    private RelativeLayout adLayout;
    private TextView adName;
    private TextView adDesc;
    private ImageView adImage;
    /**
     * Pauses playback on the home key or screen off. It is registered in setupDialogWatcher and
     * unregistered in onDestroy.
     */
    private SystemDialogWatcher dialogWatcher;

    /**
     * Ad callbacks post here so the ad views are filled on the thread that built the activity:
     * what 1 shows the first CTService ad and what 2 the first NativeAds ad. Both lists only grow,
     * so index 0 stays the first ad ever received and later batches do not change what is shown.
     * An empty list hides adLayout.
     */
    private Handler adHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    if(nativeAds.size() > 0) {
                        adLayout.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext()).load(nativeAds.get(0).getImageUrl()).into(adImage);
                        adDesc.setText(nativeAds.get(0).getDesc());
                        adName.setText(nativeAds.get(0).getTitle());
                        nativeAds.get(0).registeADClickArea(adLayout);
                    }else{
                        adLayout.setVisibility(View.GONE);
                    }

                    break;
                case 2:
                    if(mobAds.size() > 0 && nativeAdsLoader != null){
                        adLayout.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext()).load(mobAds.get(0).getImageUrl()).into(adImage);
                        adName.setText(mobAds.get(0).getTitle());
                        adDesc.setText(mobAds.get(0).getBody());

                        nativeAdsLoader.registerView(mobAds.get(0),adLayout);
                    }else{
                        adLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Native ads from CTService, appended by loadNativeAds and read by adHandler case 1.
     */
    List<CTAdvanceNative> nativeAds = new ArrayList<>();
    /**
     * Assigned in onCreate. loadMobAds calls methods on it, and the ad chain reaches loadMobAds
     * only through asynchronous callbacks that run after onCreate.
     */
    private NativeAds nativeAdsLoader = null;
    List<Ad> mobAds = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    private boolean wasGetContentIntent;   // Ringdroid was launched with GET_CONTENT intent
    /**
     * Adapter row of the file last started, or -1 before any tap. Playback completion resets the
     * adapter's copy to -1 but leaves this field, so tapping the same row again restarts the file
     * (see onItemClick).
     */
    private int playingPosition=-1;
    // 1 = stopped, 2 = paused, 3 = playing
    private int playState = 2;

    /**
     * Deleting shifts every later row up by one. If the playing or paused row lies after
     * basePosition, its index drops by one, e.g. playing 5 with basePosition 2 becomes 4. If the
     * deleted file is the one playing or paused, playback stops instead.
     */
    private void deleteFile(FileInfo finfo){
        // Row state only needs adjusting when a player exists.
        if(mediaPlayer != null){
            // currentPath is the path of the last tapped row, so this checks whether the file
            // being deleted is the one loaded in the player.
            if(currentPath.equals(finfo.filePath)) {
                stopPlayback();
                playState = 1;
                FileListAdapter.setPlayState(playState);
            }else{
                if(playingPosition > basePosition) {
                    playingPosition--;
                    FileListAdapter.setPlayingPosition(playingPosition);
                }
            }
        }
        try {
            File f = new File(finfo.filePath);
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("haha", finfo.toString());
        String[] selectionArgs = new String[]{finfo.filePath};
        // Removes the file's entry from the audio MediaStore by matching its DATA path, so the
        // system index drops it without a scan.
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA+" = ?",selectionArgs);
        files.clear();

        // The list is rebuilt from disk rather than one item being removed, so it reflects
        // whatever the folder now holds.
        files = scanFiles();
        fileAdapter.setItems(files);
        // Deleting the last file switches the screen to the empty view.
        updateEmptyState();
    }
    /**
     * True when value occurs anywhere in text, not only at the end. For example "a.mp3.bak"
     * counts as containing ".mp3".
     */
    public static boolean contains(String text, String value) {
        return text.length() != text.replace(value, "").length();
    }
    /**
     * Returns true only when the file was renamed and the list rebuilt. Otherwise it shows an
     * error dialog and returns false, and that result goes back through RenameDialog's callback.
     */
    private boolean tryRename(FileInfo finfo, String newName) {
        if (TextUtils.isEmpty(newName)) {
            (new AlertDialog.Builder(this)).setMessage(getString(R.string.fail_to_rename_null)).setPositiveButton(R.string.confirm, null).create().show();
            return false;
        }
        // The extension is added only when ".mp3" appears nowhere in the name: "song" becomes
        // "song.mp3", while "song.mp3x" is kept as typed.
        if(!contains(newName,".mp3")){
            newName += ".mp3";
        }
        if (renameFile(finfo, newName)) {
            if(files.size() > 0)
                files.clear();
            files = scanFiles();
            fileAdapter.setItems(files);
            return true;
        } else {
            (new AlertDialog.Builder(this)).setMessage(getString(R.string.fail_to_rename)).setPositiveButton(R.string.confirm, null).create().show();
            return false;
        }
    }
    /**
     * Forwards to the current adapter. It does nothing until the first onCreate has set
     * fileAdapter.
     */
    public static void reloadAdapter() {
        if(fileAdapter != null){
            fileAdapter.reloadFromActivity();
        }
    }
    /**
     * Renames within the same parent directory and never overwrites. A null argument, an existing
     * target path, a failed renameTo or a SecurityException each return false.
     */
    public boolean renameFile(FileInfo finfo, String newName) {
        if (finfo == null || newName == null) {
            return false;
        }
        // Playback, playing or paused, is stopped before the file is moved out from under the player.
        if(mediaPlayer != null){
            stopPlayback();
            playState = 1;
            FileListAdapter.setPlayState(playState);
            fileAdapter.notifyDataSetChanged();
        }
        File oldFile = new File(finfo.filePath);

        String newPath = FileUtils.buildNewPath(FileUtils.getParentDir(finfo.filePath), newName);
        File newFile = new File(newPath);
        if (newFile.exists()) {
            return false;
        }
        // Read before renaming because afterwards the old path no longer exists, so it would test
        // as neither a file nor a directory.
        boolean isFile = oldFile.isFile();

        try{
            boolean result = oldFile.renameTo(newFile);
            if (result) {
                // scan the old path only for files, since a directory would cause a MEDIA_MOUNTED broadcast
                if (isFile) {
                    scanPath(finfo.filePath);
                }
                // The new path is scanned after every successful rename. A renamed directory
                // therefore triggers the full-storage rescan in scanPath.
                scanPath(newPath);
            }
            return result;
        } catch(SecurityException e) {
            Log.e("LOG_TAG", "Fail to rename file," + e.toString());
            return false;
        }
    }
    @Override
    public void scanPath(String path) {

        if (path == null) {
            return;
        }

        Intent intent;
        File file = new File(path);
        if (file.isDirectory()) {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
        }
        sendBroadcast(intent);
    }

    /**
     * Always creates a new player. Callers must stop any existing one first, as onItemClick does,
     * or the old player keeps running unreferenced. A file the player cannot open leaves no player
     * and the row stopped.
     */
    public void playFile(String filePath){
        mediaPlayer = new MediaPlayer();
        boolean prepared = false;
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!prepared){
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 1;
            FileListAdapter.setPlayState(playState);
            return;
        }
        mediaPlayer.start();
        // Completion clears the adapter's playing row and state and releases the player. It leaves
        // playingPosition and playState unchanged.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                FileListAdapter.setPlayingPosition(-1);
                FileListAdapter.setPlayState(1);
                stopPlayback();
                fileAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Fallback reached only when CTService reports a failure. Each load with results appends to
     * mobAds and posts message 2 to adHandler. fill is called after every load, empty or not. Load
     * errors are ignored, which ends the chain.
     */
    public void loadMobAds(){
        nativeAdsLoader.setListener(new AdListener() {
            @Override
            public void onLoadError(AdError adError) {

            }

            @Override
            public void onAdLoaded(List<Ad> list) {

                if(list.size() > 0) {
                    mobAds.addAll(list);
                    adHandler.sendEmptyMessage(2);

                }
                nativeAdsLoader.fill();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdClickStart(Ad ad) {

            }

            @Override
            public void onAdClickEnd(Ad ad) {

            }
        });
        nativeAdsLoader.loadAd();
    }
    /**
     * Second step of the ad chain, started when the banner fails. It requests native ads from
     * CTService with a 1:1 image ratio. Any ads received are appended to nativeAds and message 1
     * is posted; on failure it moves on to loadMobAds.
     */
    public void loadNativeAds(){
        MultiAdsEventListener listener = new MultiAdsEventListener(){

            @Override
            public void onMultiNativeAdsSuccessful(List<CTAdvanceNative> _nativeAds) {
                if(_nativeAds.size() > 0) {
                    nativeAds.addAll(_nativeAds);
                    adHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onAdviewGotAdFail(CTNative ctAd) {
                loadMobAds();
            }

            @Override
            public void onAdviewClicked(CTNative ctAd) {
                super.onAdviewClicked(ctAd);
            }
        };
        CTService.getMultiNativeAds(10,"YOUR_SLOT_ID",this, CTImageRatioType.RATIO_1_TO_1,listener);
    }
    /**
     * Home key and screen off pause the player only while it is actually playing, and mark the row
     * paused so a later tap resumes it. A paused or stopped player is left alone.
     */
    private void setupDialogWatcher() {
        dialogWatcher = new SystemDialogWatcher(this);

        dialogWatcher.setCallback(new SystemDialogWatcher.SystemDialogCallback() {

            @Override
            public void onHomeKey() {
                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    playState = 2;
                    FileListAdapter.setPlayState(playState);
                    fileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRecentApps() {

            }

            @Override
            public void onScreenOff() {
                if(mediaPlayer != null && mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    playState = 2;
                    FileListAdapter.setPlayState(playState);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });

        dialogWatcher.register();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fileviewfragment);
        setupDialogWatcher();
        files = scanFiles();
        emptyView = (LinearLayout) findViewById(R.id.emptys_view);
        sdNotAvailablePage = (LinearLayout) findViewById(R.id.sds_not_available_page);
        fileList = (ListView) findViewById(R.id.file_path_list);
        returnButton = (Button) findViewById(R.id.my_btn_return);
        divider = findViewById(R.id.fordeLine);
        listFrame = (FrameLayout) findViewById(R.id.frame);
        adLayout = (RelativeLayout) findViewById(R.id.adlayout);
        adName = (TextView) findViewById(R.id.adName);
        adDesc = (TextView) findViewById(R.id.adDesc);
        adImage = (ImageView) findViewById(R.id.adImage);
        fileAdapter = new FileListAdapter(this,files);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);

        updateEmptyState();
        // Leaving through this button stops playback and resets the adapter's static row and
        // state, since static fields keep their values beyond this activity.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer != null){
                    stopPlayback();
                    FileListAdapter.setPlayingPosition(-1);
                    FileListAdapter.setPlayState(1);
                    fileAdapter.notifyDataSetChanged();
                }
                finish();
            }
        });
        bannerContainer = (FrameLayout) findViewById(R.id.banner);
        loadBanner();
        nativeAdsLoader = new NativeAds(this,"YOUR_PLACEMENT_ID",10);
        nativeAdsLoader.fill();
    }

    @Override
    protected void onDestroy() {
        dialogWatcher.unregister();
        if(mediaPlayer != null){
            stopPlayback();
            FileListAdapter.setPlayingPosition(-1);
            FileListAdapter.setPlayState(1);
        }
        super.onDestroy();
    }

    /**
     * Returns null without scanning when files is null. Otherwise it replaces files with a fresh
     * scan and returns it, without passing it to the adapter.
     */
    public List<FileInfo> reloadFiles() {
        if(files == null)
            return null;
        if(files.size() > 0){
            files.clear();
        }
        files = scanFiles();
        return files;
    }
    /**
     * Visibility is set in two steps. Storage availability first chooses between the not-available
     * page and the list. An empty adapter then overrides that choice: it hides the list and
     * divider, centers the frame and shows the empty view.
     */
    public void updateEmptyState() {
        boolean sdcardAvailable = FileUtils.isSdCardReady();
        sdNotAvailablePage.setVisibility(sdcardAvailable ? View.GONE : View.VISIBLE);
        fileList.setVisibility(sdcardAvailable ? View.VISIBLE : View.GONE);
        if (fileAdapter.getCount() == 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.CENTER_VERTICAL);
            listFrame.setLayoutParams(lp);
            emptyView.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }else {
            fileList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }
    }
    /**
     * First step of the ad chain. The AdView is added to bannerContainer only once a banner has
     * loaded, and a load failure moves on to loadNativeAds.
     */
    public void loadBanner(){
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        AdRequest mAdRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.AdListener bannerListener = new com.google.android.gms.ads.AdListener(){
             @Override
            public void onAdClosed() {
                 super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                loadNativeAds();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                //once the banner has loaded, it is added to the banner container
                super.onAdLoaded();
                Toast.makeText(FileViewFragmentActivity.this, "onAdLoaded", Toast.LENGTH_SHORT).show();
                if (adView != null) {
                    bannerContainer.addView(adView);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }


        };
        adView.setAdListener(bannerListener);
        adView.loadAd(mAdRequest);
    }
    /**
     * Lists the share folder without recursion or sorting. It keeps entries that MediaPathFilter
     * accepts and that FileUtils turns into a FileInfo, using AppConfig's hidden-file setting. A
     * folder that cannot be listed yields null rather than an empty list, and reloadFiles checks
     * for that null.
     */
    private List<FileInfo> scanFiles() {
        File folder = new File(MainTabActivity.shareFolder);
        List<FileInfo> files = new ArrayList<>();
        File[] list;
        list = folder.listFiles();
        if (list == null) {
            files = null;
        } else {
            for (File file : list) {
                String fPath = file.getAbsolutePath();
                if (!MediaPathFilter.isFilenameSupported(fPath)) {
                    continue;
                }
                FileInfo finfo = FileUtils.getFileInfo(file, null, AppConfig.getInstance().isShowHiddenFiles());
                if (finfo != null) files.add(finfo);
            }
        }
        return files;
    }
    /**
     * Requires mediaPlayer to be non-null, and every caller here checks that first. Adapter state
     * is left to the callers.
     */
    public void stopPlayback(){
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }
    @Override
    public void onListChanged() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            currentPath = files.get(position).filePath;
    if (currentPath != null) {
        if(playingPosition != position){
            // Set before playFile, because playFile sets the state back to stopped if the file
            // cannot be opened.
            playState = 3;
            FileListAdapter.setPlayState(playState);
            if(mediaPlayer != null){
                stopPlayback();
                playFile(currentPath);
                playingPosition = position;
                FileListAdapter.setPlayingPosition(playingPosition);
            }else {
                playFile(currentPath);
                playingPosition = position;
                FileListAdapter.setPlayingPosition(playingPosition);
            }
        }else{
            if(mediaPlayer == null){
                playState = 3;
                FileListAdapter.setPlayState(playState);
                playFile(currentPath);
                FileListAdapter.setPlayingPosition(position);
            }else{
                if(playState == 2){
                    mediaPlayer.start();
                    playState = 3;
                    FileListAdapter.setPlayState(playState);
                }else if(playState == 3){
                    mediaPlayer.pause();
                    playState = 2;
                    FileListAdapter.setPlayState(playState);
                }
            }
        }
        fileAdapter.notifyDataSetChanged();
    }
    }
    /**
     * Stops playback before the editor opens the same file, then starts the explicitly named edit
     * activity with the file path as intent data and request code 1. A failure to start it is only
     * logged.
     */
    public void editRingtone(){

        if(mediaPlayer != null){
            stopPlayback();
            playState = 1;
            FileListAdapter.setPlayState(playState);
            fileAdapter.notifyDataSetChanged();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT,Uri.parse(selectedFile.filePath));
            intent.putExtra("was_get_content_intent", wasGetContentIntent);
            intent.setClassName("com.ixtedex.ringtone.devices", "com.ixtedex.ringtone.devices.RingdroidEditActivity");
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
        }
    }
    /**
     * The callback returns tryRename's result, so a rejected name reports false back to
     * RenameDialog.
     */
    public void showRenameDialog(){
        new RenameDialog(this,getString(R.string.operation_rename),getString(R.string.operation_rename_message), selectedFile.fileName,new RenameDialog.RenameCallback() {
            @Override
            public boolean onRename(String newName) {
                return tryRename(selectedFile, newName);
            }
        }).show();

    }
    /**
     * Passes the selected path to RingtoneSetter, then shows the success message.
     */
    public void setAsRingtone(){
        RingtoneSetter.setRingtone(this,selectedFile.filePath);
        Toast.makeText(this, R.string.default_ringtone_success_message,
                Toast.LENGTH_SHORT).show();
    }
    public void setAsAlarm(){
        RingtoneSetter.setAlarm(this,selectedFile.filePath);
        Toast.makeText(this, R.string.default_alarm_success_message,
                Toast.LENGTH_SHORT).show();
    }
    /**
     * Only the positive button deletes. Cancel and dismissal leave the file in place.
     */
    public void confirmDelete(){
        (new AlertDialog.Builder(FileViewFragmentActivity.this))
                .setTitle(selectedFile.fileName)
                .setMessage(getResources().getText(R.string.confirm_delete_ringdroid))
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteFile(selectedFile);
                    }
                })
                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        {
                            // Do nothing.
                        }
                    };
                })
                .setCancelable(true)
                .show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mediaPlayer != null){
                stopPlayback();
                FileListAdapter.setPlayingPosition(-1);
                FileListAdapter.setPlayState(1);
                fileAdapter.notifyDataSetChanged();
            }
            finish();
        }
        return false;
    }
}
