/*
 * Shows a live back-camera preview under a framed rectangle, takes one still, and hands it to
 * DocumentPreviewPageActivity as JPEG bytes stored in AccountDraft. onCreate picks the output size
 * and file suffix from the upload type before calling super.onCreate. The first onResume opens and
 * configures the camera and then wires the TextureView, whose callback starts the preview and
 * records the surface size. A tap on the record button calls takePicture; pictureCallback crops
 * the photo to the rectangle, scales it to the target size, stores it and leaves the page. onPause
 * always releases the camera, and any later onResume sends the user to FormIndexPageActivity.
 */
package com.evvevik.accountopen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.R;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.view.CenterTransparentRectView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentCapturePageActivity extends AccountOpenActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {

	private ImageView logoImage = null;
	private Button backButton = null;
	private Button recordButton = null;
	private SurfaceHolder surfaceHolder = null;
	private CenterTransparentRectView rectView = null;
	private TextureView previewView;
	private TextView titleText = null;
	
	private Camera camera = null;
	private String filePath = null;
	private String pictureFolder = "/AccountOpen_Picture";
	private String fileSuffix = null;
	private int uploadPage = -1;
	private int uploadType = -1;
	/**
	 * Output size of the stored picture in pixels, set in onCreate from AppConfig by upload type;
	 * it also fixes the aspect of the on-screen frame.
	 */
	private int targetWidth = -1;
	private int targetHeight = -1;
	/**
	 * These stay -1 until onSurfaceTextureAvailable runs, and while either is -1 pictureCallback
	 * skips cropping and scales the whole photo.
	 */
	private int surfaceWidth = -1;
	private int surfaceHeight = -1;
	/**
	 * Degrees used both for the preview's display orientation and to turn the decoded still
	 * upright before cropping.
	 */
	private int rotation = 0;
	private Camera.Size previewSize = null;
	private Camera.Size pictureSize = null;
	private boolean resumed = false;
	
	/**
	 * Runs once per takePicture call. goToPreview is reached even after running out of memory,
	 * and then AccountDraft holds no photo data, so the preview shows no earlier capture.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
            
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				Bitmap output = null;
				
				// Cropping needs the surface size reported and rectView found; otherwise the
				// uncropped frame is stretched to the target size.
				if ((surfaceWidth > 0 && surfaceHeight > 0) && rectView != null) {
					
					Bitmap rotatedBitmap = rotateBitmap(bitmap, rotation);
					// Ratios map view pixels to bitmap pixels; a 1080x1920 rotated bitmap on a
					// 540x960 view gives 2.0 on each axis.
					float ratioX = (float)rotatedBitmap.getWidth()/(float)previewView.getWidth();
					float ratioY = (float)rotatedBitmap.getHeight()/(float)previewView.getHeight();

					// X is measured from the preview's left edge, while Y adds the frame view's
					// top to the rectangle's start inside it.
					int startX = (int)((rectView.getStartPointX() - previewView.getLeft()) * ratioX);
					int startY = (int)((rectView.getTop() + rectView.getStartPointY()) * ratioY);
					// The frame's on-screen size is scale times the target size, converted to
					// bitmap pixels. With scale 0.5, target 800x500 and ratio 2.0, the crop is
					// 800x500.
					int w = (int)(ratioX * (rectView.getScale() * targetWidth));
					int h = (int)(ratioY * (rectView.getScale() * targetHeight));

					Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, startX, startY, w - 1, h - 1);
					output = Bitmap.createScaledBitmap(croppedBitmap, targetWidth, targetHeight, false);
					
				}
				else {
					output = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
				}
				
				// Quality 100 is the highest JPEG quality, so compression loss is as small as the
				// encoder allows.
				output.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] photoData = stream.toByteArray();
				
				AccountDraft.getInstance().setPhotoData(photoData);
				
				stream.close();
				
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				AccountDraft.getInstance().setPhotoData(null);
				Toast.makeText(activity, getResources().getString(R.string.video_capture_page_error_memory), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
            goToPreview();
        }
    };
	
	/**
	 * Returns a new filtered bitmap rotated by the given degrees; for 90 or 270 the width and
	 * height swap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Compares aspects as short side over long side, so portrait and landscape sizes match alike.
	 * A 1080x1920 screen gives 0.5625; 1280x720 also gives 0.5625 and matches, while 640x480 gives
	 * 0.75 and misses the 0.1 tolerance.
	 */
	private Camera.Size chooseCameraSize(List<Camera.Size> sizes, int targetWidth, int targetHeight, boolean preferLargest) {
		
		Camera.Size size = null;

		if (sizes != null) {
			List<Camera.Size> smallerMatches = new ArrayList<Camera.Size>();

			double targetAspect = targetWidth < targetHeight ? (double)targetWidth/(double)targetHeight : (double)targetHeight/(double)targetWidth;
			
			double bestDifference = Double.MAX_VALUE;
			for (Camera.Size element : sizes) {
				
				double sizeAspect = element.width < element.height ? (double)element.width/(double)element.height : (double)element.height/(double)element.width;
				double aspectDifference = Math.abs(sizeAspect - targetAspect);
				
				// Aspect ratio is close to the target
				if (aspectDifference < 0.1) {
					int longSideElement = element.width < element.height ? element.height : element.width;
					int longSide = targetWidth > targetHeight ? targetWidth : targetHeight;
					
					// With preferLargest set, the largest size of matching aspect wins.
					if (preferLargest) {
						if (size == null || (longSideElement > (size.width < size.height ? size.height : size.width))) {
							size = element;
						}
					}
					else {
						// Otherwise the matching size with the smallest long side at or above the
						// target's wins. Smaller matches are kept as a fallback.
						if (longSideElement < longSide) {
							smallerMatches.add(element);
							
							continue;
						}
						
						// Among matches whose long side is at least the target's, the one closest
						// to it wins; ties keep the earlier size.
						if (Math.abs(longSide - longSideElement) < bestDifference) {
							bestDifference = Math.abs(longSide - longSideElement);
							size = element;
						}
					}
				}
			}
			
			// Fallbacks: first the largest of the smaller matching sizes; if no size matched the
			// aspect at all, the one whose long side is closest to the target's. Null comes back
			// only for a null or empty list.
			if (size == null) {
				if (smallerMatches.size() > 0) {
					for (Camera.Size element : smallerMatches) {
						if (size == null) {
							size = element;
						}
						
						if ((size.width < size.height ? size.height : size.width) < (element.width < element.height ? element.height : element.width)) {
							size = element;
						}
					}
				}
				else {
					bestDifference = Double.MAX_VALUE;
					
					// targetWidth is reused here to hold the target's long side.
					targetWidth = targetWidth < targetHeight ? targetHeight : targetWidth;
					
					for (Camera.Size element : sizes) {
						int longSide = element.width < element.height ? element.height : element.width;
						
						if (Math.abs(targetWidth - longSide) < bestDifference) {
							bestDifference = Math.abs(targetWidth - longSide);
							size = element;
						}
					}
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Opens the first back-facing camera that opens and sets up. false means none did: there is no
	 * back camera, or opening or setup threw, for example while another app holds the camera.
	 */
	private boolean openCamera(Context context) {
		
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					camera = Camera.open(i);
					
					rotation = info.orientation;
					// Mode 1 turns the image a further 90 degrees, and the next line subtracts 360
					// from results above 360.
					if (AppConfig.getInstance().getMode() == 1) rotation += 90;
					rotation = rotation > 360 ? rotation - 360 : rotation;
					
					Camera.Parameters parameters = camera.getParameters();

					List<String> supportedFocus = parameters.getSupportedFocusModes();
					// Continuous-picture focus is set only when the camera lists it; otherwise the
					// default focus mode stays.
					for (int j = 0; j < supportedFocus.size(); j++) {
						
						if (supportedFocus.get(j).equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
							parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						}
					}
					
					List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
					List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
					
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					
					int width = metrics.widthPixels;
					int height = metrics.heightPixels;
					
					// The preview size follows the screen pixels; the picture size then takes the
					// largest size with the preview's aspect, so the still frames what the preview
					// shows. A null size throws here and is handled by the catch below.
					previewSize = chooseCameraSize(previewSizes, width, height, false);
					pictureSize = chooseCameraSize(pictureSizes, previewSize.width, previewSize.height, true);
					
					parameters.setPreviewSize(previewSize.width, previewSize.height);
					parameters.setPictureSize(pictureSize.width, pictureSize.height);
					
					camera.setParameters(parameters);
					camera.setDisplayOrientation(rotation);
					
					return true;
				}
				catch (Exception e) {
					e.printStackTrace();
					// Releasing the failed camera lets the loop try the next back-facing camera.
					releaseCamera();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Safe to call repeatedly: camera is nulled, so later calls do nothing.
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
	 * Finishing here keeps the back button from returning to a capture page whose camera is gone.
	 */
	private void goToPreview() {
		
		hideLoading();
		
		Intent intent = new Intent();
        intent.setClass(activity, DocumentPreviewPageActivity.class);
        intent.putExtra("path", filePath);
        intent.putExtra("upload_type", uploadType);
        intent.putExtra("upload_page", uploadPage);

		startActivity(intent);
		finish();
	}
	
	@Override
	public void onErrorSelected(int code) {
		switch(code) {
		// 10003 is the error shown in onResume when no camera could be opened.
		case 10003:
			finish();
			
			break;
		}
	}
	
	@Override
	protected void initContent() {
		logoImage = (ImageView) findViewById(R.id.layout_action_bar_logo);
		
		try {
			logoImage.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()));
		} catch (Exception e) {
			logoImage.setImageResource(android.R.color.transparent);
		}
		
		backButton = (Button) findViewById(R.id.layout_action_bar_btn_back);
		backButton.setOnClickListener(this);
		
		recordButton = (Button) findViewById(R.id.activity_document_capture_btn_record);
		recordButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.activity_document_capture_title);
		// Type 0 and type 2 get their own titles; every other type gets the address message.
		if (uploadType == 0) {
			titleText.setText(R.string.document_capture_hkid_message);
		}
		else if (uploadType == 2) {
			titleText.setText(R.string.document_capture_hkid_back_message);
		}
		else {
			titleText.setText(R.string.document_capture_address_message);
		}
	}
	
	@Override
	public void onConfirm() {
		finish();
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		
		try {
			// The listener is only registered after openCamera succeeded, so camera is set when
			// this first runs.
			camera.setPreviewTexture(surface);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Recording the size enables the cropping path in pictureCallback.
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			Intent intent = new Intent();
	        intent.setClass(activity, FileUploadPageListViewActivity.class);
	        intent.putExtra("upload_page", uploadPage);
			startActivity(intent);
			finish();
		}
		else if (view == recordButton) {
			showLoading();

			// The record listener is removed right after so a second tap cannot take another
			// picture while pictureCallback is still pending.
			camera.takePicture(null, null, pictureCallback);
			
			recordButton.setOnClickListener(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_document_capture);
		
		// Missing extras default to type 0 and to the code of the first configured category.
		uploadType = getIntent().getIntExtra("upload_type", 0);
		uploadPage = getIntent().getIntExtra("upload_page", AppConfig.getInstance().getCategories().get(0).getCode());
		
		// Types 0 and 2 use AppConfig's preview dimensions and the ID card suffix; all others use
		// the output dimensions.
		if (uploadType == 0 || uploadType == 2) {
			targetHeight = AppConfig.getInstance().getPreviewHeight();
			targetWidth = AppConfig.getInstance().getPreviewWidth();
			fileSuffix = "_IDcard.jpg";
		}
		else {
			targetHeight = AppConfig.getInstance().getOutputHeight();
			targetWidth = AppConfig.getInstance().getOutputWidth();
			fileSuffix = "_Address.jpg";
		}
		
		super.onCreate(savedInstanceState);

		// Portrait is fixed, which the crop maths relies on, since it maps portrait view
		// coordinates onto the rotated still.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onPause() {
		// The camera is released on every pause; it is not reopened, because the next onResume
		// leaves the page.
		releaseCamera();
		
		super.onPause();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A second resume means the user came back after a pause, when the camera is already
		// released.
		if (resumed) {
			Intent intent = new Intent();
	        intent.setClass(this, FormIndexPageActivity.class);
	        startActivity(intent);
	        finish();
		}
		else {
			resumed = true;
			
			if (openCamera(this)) {
				rectView = (CenterTransparentRectView) findViewById(R.id.activity_document_capture_rect_view);
				// Giving the frame the target aspect makes the crop match the output shape, so the
				// final scale does not distort it.
				rectView.setAspectRatio(targetWidth, targetHeight);
				
				previewView = (TextureView) findViewById(R.id.activity_document_capture_surfaceView);
				previewView.setSurfaceTextureListener(this);
			}
			else {
				showErrorDialog(10003);
			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		if (camera != null) {
			// camera may already be null here, because onPause releases it.
			camera.stopPreview();
		}
		
		// Returning true lets the view release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
		
	}
}
