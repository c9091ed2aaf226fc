/*
 * Lists the files of the shared folder and plays the clicked one with a MediaPlayer, controlled by
 * stop, play and pause buttons and a seek bar. onCreateView creates a FileBrowserController with
 * this fragment as its BrowserView, sets its root path and View mode, and then checks the SD card,
 * which asks the controller to refresh; the controller then works through loadDirectory,
 * refreshList and notifyDataChanged. The files list is the same one the adapter shows, so edits to
 * it appear after notifyDataSetChanged. playState decides whether play or pause is shown.
 */
package com.ixtedex.ringtone.devices.browser;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;
import com.ixtedex.ringtone.devices.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FileBrowserFragment extends Fragment implements MediaPlayer.OnCompletionListener, View.OnClickListener, BrowserView {
	
	public Activity activity ;
	private View rootView;
	private ListView listView;
	private ImageButton stopButton;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private FileBrowserController controller;
	private ArrayAdapter<FileInfo> adapter;
	/**
	 * Same list object the FileBrowserAdapter displays; loadDirectory refills it in place rather
	 * than replacing it, so the adapter keeps seeing the current contents.
	 */
	private ArrayList<FileInfo> files = new ArrayList<FileInfo>();
	private MediaPlayer player = null;
	private String timeFormat = null;
	private String currentPath;
	// 0 = stopped, 1 = playing, 2 = paused
	private int playState = 0;

	// Runnable implementing the progress bar update
	Handler handler = new Handler();
	/**
	 * Re-posts itself every 100 ms while a player exists; once stopPlayback sets player to null,
	 * the next run ends the loop.
	 */
	Runnable progressUpdater = new Runnable() {
		public void run() {
			if (player != null) {
				seekBar.setProgress(player.getCurrentPosition());
				handler.postDelayed(progressUpdater, 100);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		// Only user drags seek; the updater's own setProgress calls also arrive here with
		// fromTouch false and are ignored.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromTouch) {
			if (fromTouch && player != null) {
				player.seekTo(progress);
				player.start();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			if (player != null) {
				player.pause();
			}
		}

		// On release, playback resumes from the final thumb position and the buttons switch to
		// playing.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player != null) {
				player.seekTo(seekBar.getProgress());
				player.start();
				setPlayState(1);
			}
		}
	};
	private void setEmptyViewVisible(boolean isEmpty) {
		View emptyView = rootView.findViewById(R.id.empty_view);
		if (emptyView != null) {
			emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Must run after controller is created, because the adapter is built with it; onCreateView
	 * attaches the adapter to listView afterwards.
	 */
	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.file_path_list);
		 adapter = new FileBrowserAdapter(activity, R.layout.file_browser_item, files, controller);
		totalTimeView = (TextView) rootView.findViewById(R.id.totaltime);
		seekBar = (SeekBar) rootView.findViewById(R.id.play_seek_bar);
		seekBar.setOnSeekBarChangeListener(seekListener);
		timeFormat = "%02d:%02d";
		
		stopButton = (ImageButton) rootView.findViewById(R.id.stopButton);
		playButton = (ImageButton) rootView.findViewById(R.id.playButton);
		pauseButton = (ImageButton) rootView.findViewById(R.id.pauseButton);

		stopButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
	}
	
	/**
	 * Without an SD card the list is hidden and its placeholder page shown; with one, the
	 * controller is asked to reload the listing.
	 */
	private void updateSdCardState() {
		boolean isSdCardExist = FileUtils.isSdCardReady();
		rootView.findViewById(R.id.sd_not_available_page).setVisibility(
				isSdCardExist ?    View.GONE : View.VISIBLE);
		listView.setVisibility(isSdCardExist ? View.VISIBLE : View.GONE);

		if (isSdCardExist) {
			controller.refreshFileList();
		}
	}
	
	/**
	 * Delegates to the inflated layout, so it works only after onCreateView has set rootView.
	 */
	@Override
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Posted to the UI thread, where adapter and view changes must happen; it also rechecks the SD
	 * card.
	 */
	@Override
	public void refreshList() {
		runOnUi(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				updateSdCardState();
			}

		});

	}

	@Override
	public void onFileSelected(FileInfo file) {

	}

	/**
	 * Trace: clicking the paused file resumes it, clicking the playing file builds a new player
	 * and starts from zero, and clicking another file stops the current one first.
	 */
	@Override
	public void onFileClick(FileInfo file, int pos) {
		// Another file is played from its start, not by resuming the paused one.
		if (!file.filePath.equals(currentPath)) {
			stopPlayback();
		}
		currentPath = file.filePath;
		startPlayback();
	}

	/**
	 * Sorts in place with the comparator for the sorter's current key, then refreshes the rows on
	 * the UI thread.
	 */
	public void sortFiles(FileSorter sorter) {
		Collections.sort(files, sorter.getComparator());
		notifyDataChanged();
	}
	@Override
	public void runOnUi(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	@Override
	public boolean loadDirectory(String path, FileSorter sorter) {
		// Returns false, leaving the list untouched, when the path is missing or is not a
		// directory.
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		// In move state, the files being moved are left out of the listing.
		files.clear();
		File[] children = dir.listFiles();
		// listFiles gives null on an I/O error; the list then stays cleared and true is still
		// returned.
		if(null != children) {
			for (File f : children) {
				if (controller.isMoveState()
						&& controller.isFileSelected(f.getPath())) {
					continue;
				}
				if(!FileUtils.isNormalFile(f.getAbsolutePath())) {
					continue;
				}
				// Null results are skipped; the third argument passes the show-hidden setting from
				// AppConfig.
				FileInfo item = FileUtils.getFileInfo(f, null,
						AppConfig.getInstance().isShowHiddenFiles());
				if (item != null)
					files.add(item);
			}
			sortFiles(sorter);
			setEmptyViewVisible(files.size() == 0);
		}
		return true;
	}
	@Override
	public void notifyDataChanged() {
		runOnUi(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	public boolean isItemChecked(int itemId) {
		return false;
	}

	@Override
	public FileInfo getFile(int position) {
		// Any position outside 0 to size minus 1, including every position of an empty list, gives
		// null instead of throwing.
		if (position < 0 || position > files.size() -1) {
			return null;
		}
		return files.get(position);
	}

	/**
	 * Returns the live list, not a copy, so callers see later reloads and sorts.
	 */
	@Override
	public Collection<FileInfo> getFiles() {
		return files;
	}   

    @Override
    public int getCount() {
        return files.size();
    }
    
    public void setPlayState(int newState)
    {
        // A repeated state is ignored; stopped and paused both show the play button, while playing
        // shows pause.
        if (newState == playState)
            return;

        playState = newState;
        
        switch (playState) {
        case 0 :
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            break;
        case 1 :
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            break;
        case 2 :
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            break;
        }
    }
    public void stopPlayback()
    {
        // Nothing to do without a player or when already stopped; a paused player is still
        // released here.
        if (player == null || playState == 0)
            return;

        seekBar.setProgress(0);
        player.stop();
        player.release();
        // Clearing player also ends the progress updater at its next tick.
        player = null;
        setPlayState(0);
    }

    /**
     * A paused player resumes. Otherwise any playing player is released and a new one is prepared
     * for currentPath; a file that cannot be opened leaves no player and the buttons stopped.
     */
    public void startPlayback()
    {
        if(null == currentPath) {
        	return;
        }
        if (playState == 2) {
            player.start();
        } else {
            // A playing player is released before a new one is made, so the old one does not keep
            // playing.
            if (playState == 1) {
                player.stop();
                player.release();
                player = null;
            }
            boolean started = false;
            try {
                player = new MediaPlayer();
                player.setDataSource(currentPath);
                player.setOnCompletionListener(this);
                player.prepare();

                // getDuration is in milliseconds; 185000 ms gives 185 s, shown as 03:05 by the
                // %02d:%02d format.
                int duration = player.getDuration() / 1000;

                // The bar's maximum stays in milliseconds so it matches getCurrentPosition and
                // seekTo.
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(0);

                totalTimeView.setText(String.format(timeFormat,
                        duration / 60, duration % 60));

                player.start();
                handler.post(progressUpdater);
                started = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A caught error leaves a created but unusable player; it is released and the buttons
            // return to stopped.
            if (!started) {
                player.release();
                player = null;
                setPlayState(0);
                return;
            }
        }

        setPlayState(1);
    }
    public void pausePlayback()
    {
        if (player == null)
            return;

        player.pause();
        setPlayState(2);
    }

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stopButton: {
			stopPlayback();
			break;
		}
		case R.id.playButton: {
			startPlayback();
            break;
		}
		case R.id.pauseButton: {
            pausePlayback();
            break;
		}
		default:
            break;
		}
	}

    /**
     * Releasing the finished player resets the seek bar to zero and shows the play button.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        stopPlayback();
    }

	@Override
	public void onDestroy() {
		// The player and its progress updater end with the tab.
		stopPlayback();
		super.onDestroy();
	}
	
	/**
	 * Order matters: the controller is created and configured before initViews, which needs it,
	 * and updateSdCardState runs last, after the adapter is attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity() ;
		rootView = inflater.inflate(R.layout.file_explorer_list, container, false);
		controller = new FileBrowserController(this);
		controller.setRootPath(MainTabActivity.shareFolder);
		controller.setMode(FileBrowserController.ViewMode.View);
		initViews() ;
		listView.setAdapter(adapter);
		updateSdCardState() ;
		return rootView;
	}
}
