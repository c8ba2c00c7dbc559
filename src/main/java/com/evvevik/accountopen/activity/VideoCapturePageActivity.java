/*
 * Records a short front-camera video and hands the file to the player screen. The message shown is
 * filled in with the applicant's name, ID card number and retrieve date. The first onResume
 * empties the AccountOpenFolder directory, opens the front camera and starts an XmlStatusCheckTask
 * thread, whose success callback fills in the message and hides the loading view. When the preview
 * texture is ready, the camera is previewed, unlocked and attached to a prepared MediaRecorder;
 * the record button then starts recording and a countdown, and a second tap stops them. Stream
 * volumes are saved and zeroed while recording and put back on a failed stop or a pause. A later
 * onResume sends the user to the form index instead of recording again.
 */
package com.evvevik.accountopen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.callback.ToggleCallback;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.upload.XmlStatusCheckTask;
import com.evvevik.accountopen.view.AutoResizeRectangleLayout;
import com.evvevik.accountopen.view.CameraGridView;
import com.evvevik.accountopen.view.SquareLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ShowToast")
public class VideoCapturePageActivity extends AccountOpenActivity implements MediaRecorder.OnInfoListener, TextureView.SurfaceTextureListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ToggleCallback {
	
	private ImageView logoView = null;
	private SquareLayout squareLayout = null;
	private CameraGridView gridView = null;	
	
	private TextView titleView = null;
	private TextView messageView = null;	
	private TextView timeView = null;
	
	private Button backButton = null;
	private Button recordButton = null;
	private ToggleButton gridToggle = null;
	private RelativeLayout reminderLayout = null;
	
	private TextureView previewTexture = null;

	private SurfaceHolder surfaceHolder = null;	

	private Camera camera = null;
	private boolean recording = false;
	private MediaRecorder mediaRecorder = null;
	
	private String outputPath = null;	
	private String fileName = "video.mp4";	
	private CountDownTimer countDownTimer = null;
	private Handler handler = null;
	
	/**
	 * Index i holds the saved volume of streamTypes[i], so both arrays must keep the same length
	 * (seven) and order.
	 */
	private int[] savedVolumes = new int[7];
	private int[] streamTypes = new int[] { AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF, AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL };
	private AudioManager audioManager = null;
	
	/**
	 * Set from the sensor orientation, less 90 in mode 1, and used both for the preview's display
	 * orientation and as the recorder's orientation hint.
	 */
	private int cameraOrientation = 0;
	private Camera.Size videoSize = null;
	/**
	 * Starts at 30 and is replaced by the supported preview rate nearest to it, which
	 * configureRecorder then passes to the recorder.
	 */
	private int frameRate = 30;
	
	/**
	 * Set on the first onResume. A later onResume, after the screen was paused, leaves for the
	 * form index instead of reopening the camera.
	 */
	private boolean started = false;
	
	/**
	 * Returns the element closest to src. Because the test is strict, the first of equal distances
	 * wins: {15, 25} with src 20 gives 15. An empty list gives 0.
	 */
	private int nearestValue(List<Integer> values, int src) {
		int nearest = 0;
		int minDistance = Integer.MAX_VALUE;
		
		for (int value : values) {
			if (Math.abs(src - value) < minDistance) {
				minDistance = Math.abs(src - value);
				nearest = value;
			}
		}
		
		return nearest;
	}
	
	// Picks the size closest in aspect ratio and long side; falls back to the closest long side only
	private Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
		// The ratio is always short side over long side, so 1280x720 and 720x1280 both give
		// 0.5625.
		double targetRatio = width < height
				? (double)width / (double)height
				: (double)height / (double)width;
		
		double minDifference = Double.MAX_VALUE;
		Camera.Size nearestSize = null;
		
		if (sizes == null) {
			return nearestSize;
		}
		
		for (Camera.Size size : sizes) {
			double ratio = size.width < size.height
					? (double)size.width / (double)size.height
					: (double)size.height / (double)size.width;
			// Sizes more than 0.2 off the target ratio are skipped. Against 0.5625, 640x480 (0.75)
			// is kept, but 352x288 (about 0.82) is dropped.
			if (Math.abs(ratio - targetRatio) > 0.2) {
				continue;
			}
			
			int targetSize = width < height ? height : width;
			int currentSize = size.width < size.height ? size.height : size.width;
			// The strict comparison keeps the first of two sizes whose long sides are equally near
			// the target.
			if (minDifference > Math.abs(targetSize - currentSize)) {
				minDifference = Math.abs(targetSize - currentSize);
				nearestSize = size;
			}
		}
		
		if (nearestSize == null) {
			minDifference = Double.MAX_VALUE;
			int targetSize = width < height ? height : width;
			
			for (Camera.Size size : sizes) {
				int currentSize = size.width < size.height ? size.height : size.width;
				if (Math.abs(targetSize - currentSize) < minDifference) {
					minDifference = Math.abs(targetSize - currentSize);
					nearestSize = size;
				}				
			}
		}
		
		return nearestSize;
	}
	
	/**
	 * Opens the first camera facing front and fills camera, cameraOrientation, videoSize and
	 * frameRate, which configureRecorder reads later. Returns false only when the device reports
	 * no front-camera feature.
	 */
	private boolean openFrontCamera(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) == false) {
			return false;
		}
		
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				camera = Camera.open(i);
				cameraOrientation = cameraInfo.orientation;
				
				// In mode 1 the angle turns back a quarter turn and wraps: 270 gives 180, and 0
				// gives -90, which becomes 270.
				if (AppConfig.getInstance().getMode() == 1) {
					cameraOrientation -= 90;
					cameraOrientation = cameraOrientation < 0 ? 360 + cameraOrientation : cameraOrientation;
				}
				
				Camera.Parameters cameraParams = camera.getParameters();
				
				List<String> focusModes = cameraParams.getSupportedFocusModes();
				for (String focusMode : focusModes) {
					if (focusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					}				
				}

				List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
				List<Camera.Size> videoSizes = cameraParams.getSupportedVideoSizes();
				// When the camera reports no separate video sizes, the video size is chosen from
				// the preview sizes.
				videoSizes = videoSizes == null ? previewSizes : videoSizes;
				Camera.Size previewSize = chooseSize(previewSizes, AppConfig.getInstance().getImageWidth(), AppConfig.getInstance().getImageHeight());
				videoSize = chooseSize(videoSizes, AppConfig.getInstance().getImageWidth(), AppConfig.getInstance().getImageHeight());
				frameRate = nearestValue(cameraParams.getSupportedPreviewFrameRates(), frameRate);
				
				cameraParams.setPreviewSize(previewSize.width, previewSize.height);

				// The parameters are applied before the display orientation is set.
				camera.setParameters(cameraParams);
				// The preview is turned half a turn from the sensor orientation. Example: 270
				// gives 90, 180 gives 0, and 90 gives -90, which wraps to 270.
				int displayOrientation = cameraOrientation - 180;
				camera.setDisplayOrientation(displayOrientation >= 0 ? displayOrientation : 360 + displayOrientation);				
				// The first front camera is the one used, so no other is opened.
				break;
			}
		}
		
		return true;
	}		
	
	private void updateMessage() {
		String message = getResources().getString(AppResources.StringRes.video_capture_page_message);
		
		try {
			Calendar calendar = Calendar.getInstance();
			String retrieveDate = AccountDraft.getInstance().getRetrieveDate();
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			calendar.setTime(format.parse(retrieveDate));
			
			message = message.replace("@1", AccountDraft.getInstance().getApplicantName());
			message = message.replace("@2", AccountDraft.getInstance().getIdCardNum());
			message = message.replace("@3", "" + calendar.get(Calendar.YEAR));
			message = message.replace("@4", "" + (calendar.get(Calendar.MONTH) + 1));
			message = message.replace("@5", "" + calendar.get(Calendar.DATE));
			
			messageView.setText(message);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Does nothing until muteAudio has set audioManager. Flag 0 changes volumes without showing
	 * the system volume UI.
	 */
	private void restoreVolume() {
		if (audioManager != null) {
			for (int i = 0; i < streamTypes.length; i++) {
				audioManager.setStreamVolume(streamTypes[i], savedVolumes[i], 0);
			}
		}
	}
	
	// Saves the current stream volumes and silences them while recording
	private void muteAudio() {
		// Every saved volume is read before any is zeroed, so restoreVolume puts back the levels
		// from before recording.
		audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		for (int i = 0; i < streamTypes.length; i++) {
			savedVolumes[i] = audioManager.getStreamVolume(streamTypes[i]);
		}
		
		for (int i = 0; i < streamTypes.length; i++) {
			audioManager.setStreamVolume(streamTypes[i], 0, 0);
		}		
	}	

	/**
	 * Returns true when nothing is recording. Returns false when stop throws, for example when
	 * stop comes too soon for any data to be written; the recorder is released either way.
	 */
	private boolean stopRecording() {
		if (mediaRecorder != null && recording == true) {
			try {
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception exception) {
				exception.printStackTrace();
				releaseRecorder();
				return false;
			}
		}
		return true;
	}
	
	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	
	/**
	 * lock takes the camera back after it was unlocked for the recorder, and only then is it
	 * released.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	/**
	 * A recorder that fails to prepare is released, so the record tap finds none and shows error
	 * 10007 instead of starting it.
	 */
	private void prepareRecorder() {
		try {
			mediaRecorder.prepare();
			return;
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (Exception exception) {
			exception.printStackTrace();
		}			
		releaseRecorder();
	}
	
	/**
	 * Clears the keep-screen-on flag set when recording started. The output path goes as the
	 * "path" extra, which VideoPlayerPageActivity reads on its first onResume.
	 */
	private void openPlayer() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		Intent intent = new Intent();
		intent.setClass(activity, VideoPlayerPageActivity.class);
		intent.putExtra("path", outputPath);
		startActivity(intent);
		finish();		
	}
	
	/**
	 * handler was created on the main thread in onCreate, so the UI updates run there. On failure
	 * nothing happens and the loading view stays shown.
	 */
	@Override
	public void onStatusChecked(boolean success) { 		
		if (success == true) {
			handler.post(new Runnable() { 
				public void run() {
					updateMessage();
	    			unregisterNetworkReceiver();
	    			hideLoading();	    							
				}
			});
		}
	}

	/**
	 * 10000 and 10004 close the screen, and 10001 goes to the landing page. Any other id, 10007
	 * among them, leaves the screen open.
	 */
	@Override
	public void onErrorSelected(int id) { 		
		if (id == 10000) {
			finish();
		} else if (id == 10004) {
			finish();				
		} else if (id == 10001) {
			Intent intent = new Intent(); 
			intent.setClass(this, LandingPageActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void initContent() {
		boolean displayReminder = getResources().getBoolean(AppResources.IntegerRes.display_reminder_in_video_capture);
		
		logoView = (ImageView)findViewById(AppResources.IdRes.layout_action_bar_logo);
		try {
			logoView.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()));
		} catch (Exception exception) {
			logoView.setImageResource(android.R.color.transparent);
		}

		squareLayout = (SquareLayout)findViewById(AppResources.IdRes.activity_video_capture_square_layout);
		
		gridView = (CameraGridView)findViewById(AppResources.IdRes.activity_video_capture_gridview);
		
		timeView = (TextView)findViewById(AppResources.IdRes.activity_video_capture_time);
		// The label starts at the full timeout with two decimals; 15 seconds shows "15.00".
		timeView.setText(String.format("%.2f", Float.valueOf(AppConfig.getInstance().getTimeoutSeconds())));
	
		backButton = (Button)findViewById(AppResources.IdRes.layout_action_bar_video_btn_back);		
		backButton.setOnClickListener(this);
		
		recordButton = (Button)findViewById(AppResources.IdRes.activity_video_capture_btn_record);
		recordButton.setOnClickListener(this);
		
		gridToggle = (ToggleButton)findViewById(AppResources.IdRes.layout_action_bar_video_btn_gridview);
		gridToggle.setOnCheckedChangeListener(this);		
		
		reminderLayout = (RelativeLayout)findViewById(AppResources.IdRes.activity_video_capture_reminder_layout);
		if (displayReminder == true) {
			reminderLayout.setVisibility(View.VISIBLE);
		} else {
			reminderLayout.setVisibility(View.GONE);
		}
		
		titleView = (TextView)findViewById(AppResources.IdRes.activity_video_capture_title);
		titleView.setText(AppResources.StringRes.video_capture_page_title);
		
		messageView = (TextView)findViewById(AppResources.IdRes.activity_video_capture_message);
		
		previewTexture = (TextureView)findViewById(AppResources.IdRes.activity_video_capture_preview);
		
		AutoResizeRectangleLayout autoResizeLayout = (AutoResizeRectangleLayout)findViewById(AppResources.IdRes.activity_video_auto_resize_rectangle_layout);
		autoResizeLayout.setAspectRatio(AppConfig.getInstance().getImageWidth(), AppConfig.getInstance().getImageHeight());
	}	
	
	@Override
	public void onConfirm() { 
		finish();
	}

	@Override
	public void onSslError() {
		showErrorDialog(10001);
	}
	
	/**
	 * The calls follow the order MediaRecorder requires: camera and sources first, then output
	 * format, then size, rate and encoders, then the file, all before prepare. The camera must
	 * already be unlocked for setCamera.
	 */
	public void configureRecorder() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setOnInfoListener(this);
		mediaRecorder.setCamera(camera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoFrameRate(frameRate);
		
		if (videoSize != null) {
			mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
		} else {
			// With no camera size chosen, the configured height is passed as the width and the
			// configured width as the height.
			mediaRecorder.setVideoSize(AppConfig.getInstance().getImageHeight(), AppConfig.getInstance().getImageWidth());
		}
		mediaRecorder.setVideoEncodingBitRate(640000);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		
		mediaRecorder.setAudioEncodingBitRate(96 * 1000);
		mediaRecorder.setAudioChannels(2);
		mediaRecorder.setAudioSamplingRate(48 * 1000);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				
		mediaRecorder.setOutputFile(outputPath);
		// The limit is in milliseconds. Reaching it calls onInfo with
		// MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which stops the recording and opens the
		// player.
		mediaRecorder.setMaxDuration(AppConfig.getInstance().getTimeoutSeconds() * 1000);
		mediaRecorder.setOrientationHint(cameraOrientation);
	}		
	
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		if (gridView != null) {
			if (checked == true) {
				gridView.setVisibility(View.VISIBLE);
			} else {
				gridView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == backButton) {
			Intent intent = new Intent(); 
			intent.setClass(this, FormIndexPageActivity.class);
			startActivity(intent);	
			finish();						
		} else if (view == recordButton) {
			// A tap while idle starts a recording; a tap while recording stops it.
			if (recording == false) {	
				// The recorder exists only if onSurfaceTextureAvailable, or a failed stop, built
				// and prepared one.
				if (mediaRecorder == null) {
					showErrorDialog(10007);
					return;
				}
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				recording = true;
				
				// Volumes are zeroed before start.
				muteAudio();
				mediaRecorder.start();	
				
				// Ticks every 10 ms, showing the remaining seconds with two decimals: 12340 ms
				// shows "12.34".
				countDownTimer = new CountDownTimer(AppConfig.getInstance().getTimeoutSeconds() * 1000, 10) {			   
				     public void onTick(long millisUntilFinished) {
				    	if (timeView != null) {
				    		timeView.setText(String.format("%.2f", (float)millisUntilFinished / 1000.0F));	    		
				    	}
				     }

				     public void onFinish() {
				    	 timeView.setText(getResources().getString(AppResources.StringRes.video_capture_page_complete));	
				     }
				}.start();				
			} else {
				boolean success = stopRecording();
				recording = false;				

				// onFinish is called directly to show the completion text, then cancel keeps the
				// timer from running on.
				countDownTimer.onFinish();
				countDownTimer.cancel();
				
				if (success == true) {
					openPlayer();
				} else {
					// The partial file is deleted and the label reset to the full timeout.
					File file = new File(outputPath);
					if (file.exists() == true) {
						file.delete();
					}
					
					if (timeView != null) {
						timeView.setText(String.format("%.2f", Float.valueOf(AppConfig.getInstance().getTimeoutSeconds())));	    		
					}					
					
					// The camera is unlocked again for the new recorder, which is configured and
					// prepared, so the next tap can record again.
					camera.unlock();
					restoreVolume();
					
					configureRecorder();
					prepareRecorder();
					showErrorDialog(10007);
				}
			}
		}
	}	
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(AppResources.LayoutRes.activity_video_capture);
    	
        super.onCreate(savedInstanceState); 
        
        // Used by onStatusChecked to run UI work on this thread.
        handler = new Handler();
    }
	
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) { 		
		// Only the max-duration event is handled; others are ignored.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stopRecording();
			openPlayer();
		}
	}
	
	@Override
    public void onPause() {
    	// Recording stops and the recorder, started or not, is released before the camera is, and
    	// the muted volumes are put back.
    	stopRecording();
    	releaseRecorder();
    	releaseCamera();
    	restoreVolume();
    	
		// Cancelled so the ticks stop writing to the label.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}    	
		
    	super.onPause();
    }

	@Override
    public void onResume() {
		// Reached when the screen comes back after a pause. The camera and recorder were released
		// in onPause, so the user is sent to the form index.
		if (started == true) {
			Intent intent = new Intent(); 
			intent.setClass(this, FormIndexPageActivity.class);
			startActivity(intent);	
			finish();			
			
			super.onResume();
			return;
		}

		started = true;
		
		// The folder is under the app's files directory, and the video is always saved there as
		// video.mp4.
		outputPath = getFilesDir() + "/AccountOpenFolder";
		File file = new File(outputPath);
		outputPath += "/" + fileName;
		
		// Missing folder is created; an existing one is emptied so old files don't remain next to
		// the new recording.
		if (file.exists() == false) {
			file.mkdir();
		} else {
			if (file.isDirectory() == true) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File child : files) {
						child.delete();
					}						
				}
			}
		}
		
		// The loading view stays up until onStatusChecked reports success. With no front camera,
		// error 10004 is shown, and choosing it closes the screen.
		if (openFrontCamera(this) == true) {
			showLoading();
			
			previewTexture.setSurfaceTextureListener(this);
		  
			registerNetworkReceiver();
			
			Thread thread = new Thread(new XmlStatusCheckTask(this));
			thread.start();			
		} else {
			showErrorDialog(10004);
		}
        super.onResume();
    }	
		
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {		
		try {
			// Preview must start before unlock, and unlock must come before
			// MediaRecorder.setCamera in configureRecorder.
			camera.setPreviewTexture(surface);
			camera.startPreview();
			camera.unlock();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
				
		// The recorder is built only after the camera is unlocked above.
		configureRecorder();
		prepareRecorder();
		
		// Mirror the front camera preview horizontally
		Matrix matrix = new Matrix();   
        matrix.setScale(-1, 1);
        // After the -1 x-scale, the translate moves the flipped image back into view: a point at x
        // maps to width - x, so with width 1080, x = 0 lands at 1080.
        matrix.postTranslate(width, 0);
        
        previewTexture.setTransform(matrix);	
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {		
		if (camera != null) {
			camera.stopPreview();
		}		
		
		// Returning true lets the view release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {		
	}
}
