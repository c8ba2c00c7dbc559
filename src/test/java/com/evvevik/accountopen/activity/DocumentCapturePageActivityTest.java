/*
 * Checks DocumentCapturePageActivity with a camera shadow that really shoots a picture. A shot is
 * cropped to the on-screen frame, scaled, kept as AccountDraft's photo data and handed to
 * DocumentPreviewPageActivity with the same upload type and page. A phone with no back camera, or
 * with one that will not open, gets the no-camera error. startCapture prepares the camera and the
 * shared category list before each start.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.clickDialog;
import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.evvevik.accountopen.AppResources.IdRes;
import com.evvevik.accountopen.AppResources.StringRes;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DocumentCapturePageActivityTest.ShadowShootingCamera.class)
public class DocumentCapturePageActivityTest {

	/**
	 * Robolectric's camera hands the JPEG callback no bytes: this one shoots a real JPEG at its
	 * picture size, blue inside a red rim that the frame leaves out. While busy, another app holds
	 * it and it won't open.
	 */
	@Implements(Camera.class)
	public static class ShadowShootingCamera extends ShadowCamera {
		/**
		 * Static because open is static; startCapture sets it on every call, so a busy camera from
		 * one test does not leak into the next.
		 */
		static boolean busy;

		@Implementation
		protected static Camera open(int cameraId) {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// Falls through to Robolectric's camera, so the info and parameters that startCapture
			// gives camera 0 apply.
			return ShadowCamera.open(cameraId);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Sized from the camera's current picture size, so the screen crops a shot of the size
			// its parameters hold.
			Camera.Size size = getParameters().getPictureSize();
			Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			shot.eraseColor(Color.RED);
			Paint blue = new Paint();
			blue.setColor(Color.BLUE);
			// The blue rectangle is inset by 10 pixels: at 1600x1200 it runs from (10,10) to
			// (1590,1190), leaving a 10-pixel red rim that a correct crop to the frame must cut
			// away.
			new Canvas(shot).drawRect(10, 10, size.width - 10, size.height - 10, blue);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * Gives the phone one camera with its preview and picture sizes and the document pages the form
	 * index leaves, then opens the capture as FileUploadPageListViewActivity.onUploadRequested does on
	 * the ID card page.
	 */
	private static Activity startCapture(int facing, int type) throws Exception {
		return startCapture(facing, type, false);
	}

	private static Activity startCapture(int facing, int type, boolean busy) throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// A front-facing info here leaves the phone with no back camera at all.
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		// Cleared before this open so that setting the sizes works even when the test wants a busy
		// camera; the flag is set again only afterwards.
		ShadowShootingCamera.busy = false;
		Camera.Parameters parameters = Camera.open(0).getParameters();
		parameters.set("preview-size-values", "640x480");
		parameters.set("picture-size-values", "1600x1200");
		ShadowShootingCamera.busy = busy;
		// Emptied first because addCategories appends to the shared list; codes 2 and 1 are the
		// same ones openFormIndex sends.
		AppConfig.getInstance().getCategories().clear();
		AppConfig.getInstance().addCategories(new int[] { 2, 1 });
		return start(new Intent(RuntimeEnvironment.getApplication(), DocumentCapturePageActivity.class)
				.putExtra("upload_type", type).putExtra("upload_page", 2));
	}

	@Test
	public void shotIsCroppedToTheFrameScaledAndHandedToThePreview() throws Exception {
		// Type 0 is expected at the preview size and type 1 at the output size; the loop starts a
		// fresh screen for each.
		for (int type : new int[] { 0, 1 }) {
			Activity capture = startCapture(Camera.CameraInfo.CAMERA_FACING_BACK, type);
			// Robolectric draws nothing: the frame measures its window when drawn, and the preview
			// hands over its surface once it is.
			View frame = capture.findViewById(IdRes.activity_document_capture_rect_view);
			frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
			TextureView preview = capture.findViewById(IdRes.activity_document_capture_surfaceView);
			preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
			// The click takes the picture through the shadow, whose JPEG callback runs inside
			// takePicture, so the test reads the next intent right after it with no waiting.
			capture.findViewById(IdRes.activity_document_capture_btn_record).performClick();

			Intent next = nextStarted(capture);
			assertEquals(DocumentPreviewPageActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(type, next.getIntExtra("upload_type", -1));
			assertEquals(2, next.getIntExtra("upload_page", -1));
			byte[] data = AccountDraft.getInstance().getPhotoData();
			Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
			AppConfig config = AppConfig.getInstance();
			assertEquals(type == 0 ? config.getPreviewWidth() : config.getOutputWidth(), photo.getWidth());
			assertEquals(type == 0 ? config.getPreviewHeight() : config.getOutputHeight(), photo.getHeight());
			// Loose bounds, red under 64 and blue over 192, allow for JPEG colour drift after
			// scaling.
			int corner = photo.getPixel(0, 0);
			assertTrue(Color.red(corner) < 64 && Color.blue(corner) > 192); // cropped: no red rim
		}
	}

	@Test
	public void withoutBackCameraShowsError10003AndOkCloses() throws Exception {
		Activity capture = startCapture(Camera.CameraInfo.CAMERA_FACING_FRONT, 0);

		assertEquals(capture.getString(StringRes.dialog_error_no_camera), dialogText());
		clickDialog(IdRes.btn_ok);
		assertTrue(capture.isFinishing());
	}

	@Test
	public void aBackCameraThatAnotherAppHoldsShowsError10003Too() throws Exception {
		// Here a back camera exists but the screen's own open throws, and the test expects the
		// same dialog rather than a crash.
		Activity capture = startCapture(Camera.CameraInfo.CAMERA_FACING_BACK, 0, true);

		assertEquals(capture.getString(StringRes.dialog_error_no_camera), dialogText());
	}
}
