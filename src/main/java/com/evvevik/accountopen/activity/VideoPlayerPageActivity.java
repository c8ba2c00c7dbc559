/*
 * Plays back the recorded video and lets the user retake it or upload it. The first onResume takes
 * the file path from the "path" extra. When the surface is created, the player is prepared and
 * started, and progressRunnable copies its position to the seek bar and time label every 50 ms.
 * The tick button runs VideoUploadTask, and the DocumentCallback methods show upload progress,
 * delete the recording and route by response code. onPause releases the player, cancels any upload
 * and empties the cache folder; a later onResume leaves for the form index.
 */
package com.evvevik.accountopen.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.callback.DocumentCallback;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.upload.VideoUploadTask;
import com.evvevik.accountopen.view.AutoResizeSurfaceView;

import java.io.File;
import java.io.IOException;

public class VideoPlayerPageActivity extends AccountOpenActivity implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, DocumentCallback {
		
	private ImageView logoView = null;
	private Handler handler = null;
	
	private Button crossButton = null;
	private Button tickButton = null;	
	private Button playButton = null;
	
	private RelativeLayout controlsLayout = null;
	private SeekBar seekBar = null;
	private TextView currentTimeView = null;
	private TextView maxTimeView = null;
	
	private AutoResizeSurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer mediaPlayer = null;
	
	/**
	 * Length in milliseconds, read once the player starts and shown as the maximum time.
	 */
	private int duration = -1;
	/**
	 * True from the start of a seek-bar drag until onStopTrackingTouch restarts a paused player.
	 */
	private boolean seeking = false;
	/**
	 * Replaced by the "path" extra on the first onResume.
	 */
	private String videoPath = "/storage/emulated/0/AccountOpenTest/179_video.mp4";
	
	private VideoUploadTask uploadTask = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Set on the first onResume. A later onResume, after onPause has released the player and
	 * deleted the file, goes to the form index.
	 */
	private boolean resumed = false;

	/**
	 * prepare is synchronous. On failure surfaceCreated releases the player, and nothing starts.
	 */
	private boolean prepareMediaPlayer() {		
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepare();
			// The completion listener is attached only after prepare succeeds.
			mediaPlayer.setOnCompletionListener(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		    return false;
		} catch (SecurityException e) {
			e.printStackTrace();
		    return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		    return false;
		} catch (IOException e) {
			e.printStackTrace();
		    return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes every file in AccountOpenFolder, the folder the capture screen records into. The
	 * recording is gone after an upload finishes or the screen pauses.
	 */
	private void deleteCachedFiles() {
		File file = new File(getFilesDir() + "/AccountOpenFolder");
		
		if (file.isDirectory() == true) {
			File[] files = file.listFiles();
			for (File child : files) {
				child.delete();
			}						
		}
	}

	/**
	 * 10000 closes the screen and 10001 goes to the landing page. Other ids, 10005 among them,
	 * leave the screen open.
	 */
	@Override
	public void onErrorSelected(int id) {		
		if (id == 10000) {
			finish();
		} else if (id == 10001) {
			Intent intent = new Intent(); 
			intent.setClass(this, LandingPageActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Progress 42 shows the uploading text followed by ": 42%". The dialog is created here if
	 * onUploadStarted didn't already create it.
	 */
	@Override
	public void onUploadProgressChanged(int progress) {		
		String message = getResources().getString(AppResources.StringRes.video_preview_page_uploading) + ": " + progress + "%";
		
		if (progressDialog != null) {
			progressDialog.setMessage(message);	
		} else {
			progressDialog = ProgressDialog.show(this, null, message, true);	
		}
	}
	
	/**
	 * The recording is deleted whatever the code. 200 shows a toast and opens the form index. A
	 * negative code shows error 10001, and any other code, 500 for example, shows 10005. Both
	 * errors are posted through handler.
	 */
	@Override
	public void onUploadFinished(int responseCode) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		deleteCachedFiles();
		
		if (responseCode == 200) {
			Toast.makeText(this, getResources().getString(AppResources.StringRes.dialog_upload_success), Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent(); 
			intent.setClass(activity, FormIndexPageActivity.class);
			startActivity(intent);
			finish();
		} else if (responseCode < 0) {
			handler.post(new Runnable() { 
				public void run() {
					showErrorDialog(10001);			
				}
			});
		} else { 
			handler.post(new Runnable() { 
				public void run() {
					showErrorDialog(10005);							
				}
			});
		}
	}

	@Override
	protected void initContent() {
		logoView = (ImageView)findViewById(AppResources.IdRes.layout_action_bar_logo);
		try {
			logoView.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()));
		} catch (Exception exception) {
			logoView.setImageResource(android.R.color.transparent);
		}
			
		crossButton = (Button)findViewById(AppResources.IdRes.layout_action_bar_confirm_btn_cross);
		crossButton.setOnClickListener(this);
		tickButton = (Button)findViewById(AppResources.IdRes.layout_action_bar_confirm_btn_tick);
		tickButton.setOnClickListener(this);		
		
		controlsLayout = (RelativeLayout)findViewById(AppResources.IdRes.activity_video_player_hold_layout);
		
		playButton = (Button)findViewById(AppResources.IdRes.activity_video_player_btn_play);
		playButton.setOnClickListener(this);
		
		seekBar = (SeekBar)findViewById(AppResources.IdRes.activity_video_player_seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		
		currentTimeView = (TextView)findViewById(AppResources.IdRes.activity_video_player_current_time);
		maxTimeView = (TextView)findViewById(AppResources.IdRes.activity_video_player_max_time);
		
		surfaceView = (AutoResizeSurfaceView)findViewById(AppResources.IdRes.activity_video_player_surfaceview);
		surfaceView.setAspectRatio(AppConfig.getInstance().getImageWidth(), AppConfig.getInstance().getImageHeight());
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	public void onConfirm() { 
		finish();
	}

	@Override
	public void onUploadStarted() {
		String message = getResources().getString(AppResources.StringRes.video_preview_page_uploading) + ": " + 0 + "%";

		if (progressDialog != null) {
			progressDialog.setMessage(message);	
		} else {
			progressDialog = ProgressDialog.show(this, null, message, true);	
		}
	}
	
	@Override
	public void onClick(View view) {
		// Goes back to the capture screen, which clears the folder and records again.
		if (view == crossButton) {
			Intent intent = new Intent(); 
			intent.setClass(activity, VideoCapturePageActivity.class);
			startActivity(intent);
			finish();
		} else if (view == tickButton) {
			registerNetworkReceiver();
			
			uploadTask = new VideoUploadTask(this, this); 
			File videoFile = new File(videoPath);
			// The task gets the upload URL, the recorded file, and the draft's email and phone
			// number, in that order.
			uploadTask.execute(UploadUrls.videoUploadUrl, videoFile, AccountDraft.getInstance().getEmail(), AccountDraft.getInstance().getPhoneNo());			
		} else if (view == playButton && mediaPlayer != null) {
			// Playing pauses and shows the controls; paused hides them and plays.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				controlsLayout.setVisibility(View.VISIBLE);
			} else {
				controlsLayout.setVisibility(View.INVISIBLE);
				mediaPlayer.start();
			}
		}
	}
	
	@Override
    public void onCompletion(MediaPlayer player) {
		// Rewinds and pauses so the play button replays from the start.
		player.seekTo(0);
		player.pause();
		
		controlsLayout.setVisibility(View.VISIBLE);
    }

	@Override 
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(AppResources.LayoutRes.activity_video_player);
    	
        super.onCreate(savedInstanceState); 
        
        handler = new Handler();
    }  
	
	@Override
    public void onPause() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			// Both the AsyncTask cancel and the task's own cancelUpload are called. A failure in
			// cancelUpload is caught so the rest of the cleanup still runs.
			if (uploadTask != null) {
				uploadTask.cancel(true);
				
				try {
					uploadTask.cancelUpload();
				} catch (Exception exception) {
					exception.printStackTrace();
				}

				uploadTask = null;
			}
			
			if (progressDialog != null) {
				// The dialog is dismissed and cleared only if it is still showing.
				if (progressDialog.isShowing() == true) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}			
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		deleteCachedFiles();

    	super.onPause();
    }

	@Override
    public void onResume() {
		if (resumed == true) {
			Intent intent = new Intent(); 
			intent.setClass(this, FormIndexPageActivity.class);
			startActivity(intent);	
			finish();						
		} else {
			resumed = true;
			videoPath = getIntent().getExtras().getString("path");
		}
		
        super.onResume();
    }	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
		if (prepareMediaPlayer()) {
			mediaPlayer.start();

			// The seek bar's maximum is the duration in milliseconds, so its progress is the
			// position directly.
			duration = mediaPlayer.getDuration();
			long currentTime = mediaPlayer.getCurrentPosition();
			
			seekBar.setMax(mediaPlayer.getDuration());
			
			// Whole seconds are shown after "0:", padded to two digits: 7500 ms gives "0:07".
			currentTimeView.setText(String.format("0:%02d", (int)currentTime / 1000));
			maxTimeView.setText(String.format("0:%02d", duration / 1000));
			
			// Starts the polling loop, which ends by itself once mediaPlayer is set to null.
			handler.postDelayed(progressRunnable, 50);
		} else {
			// An unprepared player can't start or seek, so it goes: play does nothing and the seek
			// bar takes no drags.
			mediaPlayer.release();
			mediaPlayer = null;
			seekBar.setEnabled(false);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { 
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress from progressRunnable also fires this callback, so only the user's own moves
		// during a drag seek.
		if (seeking && fromUser) {
			mediaPlayer.seekTo(progress);
		}
	}	
	
	/**
	 * Playback pauses and the controls hide for the length of the drag.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		
		controlsLayout.setVisibility(View.INVISIBLE);
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {		
		// The flag is cleared and playback resumes only when the player is paused.
		if (!mediaPlayer.isPlaying()) {
			seeking = false;
			mediaPlayer.start();
		}
	}
	
	// Updates the elapsed time and seek bar every 50 ms while the player exists
	private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
        	if (mediaPlayer != null) {
	            long currentTime = mediaPlayer.getCurrentPosition();
	
	            // The cast binds to currentTime before the division, so the long is narrowed to
	            // int first; 15300 ms gives 15.
	            int seconds = (int) currentTime / 1000;
	            currentTimeView.setText(String.format("0:%02d", seconds));
	            
	            seekBar.setProgress((int) currentTime);
	            // Reposts itself every 50 ms. The loop stops after onPause, or a failed prepare,
	            // sets mediaPlayer to null.
	            handler.postDelayed(this, 50);
        	}
        }
    };
}
