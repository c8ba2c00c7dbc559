/*
 * Tests the video capture screen with Robolectric's camera and recorder shadows. Each test opens
 * the screen from the form index link, first registering a front camera at a chosen sensor
 * orientation when wanted. The preview's surface is then handed over by hand before recording. The
 * first test checks the message, the grid toggle and the hand-off to the player. Tests using
 * ShadowFailingRecorder make stop or prepare fail and check the error dialog, recovery, ring
 * volume and recorder release. One test checks the error shown without a front camera.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.clickDialog;
import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.openFormIndex;
import static com.evvevik.accountopen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.evvevik.accountopen.AppResources.IdRes;
import com.evvevik.accountopen.AppResources.StringRes;
import com.evvevik.accountopen.TestSupport.StandInServer;
import com.evvevik.accountopen.data.UploadUrls;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class VideoCapturePageActivityTest {

	/**
	 * A recorder whose first stop fails, as a real one's does when stopped before it has any data,
	 * and whose prepare fails while failPrepare is set; like a real one, it starts only prepared.
	 */
	@Implements(MediaRecorder.class)
	public static class ShadowFailingRecorder extends ShadowMediaRecorder {
		/**
		 * The flags are static because Robolectric builds shadow instances itself, so each test
		 * sets them before opening the screen.
		 */
		static boolean failed;
		static boolean failPrepare;
		/**
		 * last points at the recorder most recently prepared, so tests can inspect its state and
		 * camera afterwards.
		 */
		static ShadowFailingRecorder last;

		@Implementation
		protected void prepare() {
			last = this;
			if (failPrepare) {
				throw new IllegalStateException("prepare failed");
			}
			super.prepare();
		}

		@Implementation
		protected void start() {
			// A real recorder rejects start before prepare, so a start out of order fails here
			// too.
			if (getState() != STATE_PREPARED) {
				throw new IllegalStateException("start called in state " + getState());
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			// Only the first stop throws; later stops return quietly, which lets a second
			// recording finish after the error.
			if (!failed) {
				failed = true;
				throw new RuntimeException("stop failed.");
			}
		}
	}

	@Rule
	public final StandInServer standIn = new StandInServer();

	/** Opens the capture by the form index's link, on a phone with a front camera or with none. */
	private static Activity openCapture(boolean frontCamera) throws Exception {
		// get returns the activity already set up; tests that later pause it use
		// openCaptureController instead.
		return openCaptureController(frontCamera).get();
	}

	private static ActivityController<VideoCapturePageActivity> openCaptureController(boolean frontCamera) throws Exception {
		return openCaptureController(frontCamera, 0);
	}

	private static ActivityController<VideoCapturePageActivity> openCaptureController(boolean frontCamera, int orientation) throws Exception {
		if (frontCamera) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = orientation;
			// Both the camera list and the package feature are set, so either way of asking finds
			// a front camera.
			ShadowCamera.addCameraInfo(0, info);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		}
		Activity index = openFormIndex();
		click(index, IdRes.activiy_form_index_webview, UploadUrls.BASE_URL + "video-capture");
		// setup runs the activity through create, start, post-create, resume and visible. The
		// controller is kept so a test can pause it later.
		return Robolectric.buildActivity(VideoCapturePageActivity.class, nextStarted(index)).setup();
	}

	/** Hands the preview its surface, as the view does once it is drawn. */
	private static void showPreview(Activity capture) {
		TextureView preview = capture.findViewById(IdRes.activity_video_capture_preview);
		// No drawing happens under Robolectric, so the listener the screen installed is called
		// directly with the view's current size.
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), preview.getWidth(), preview.getHeight());
	}

	/** Shows the preview and presses record twice. */
	private static void recordAndStop(Activity capture) {
		showPreview(capture);
		View record = capture.findViewById(IdRes.activity_video_capture_btn_record);
		record.performClick();
		// The first click starts recording and the second stops it. On stop, the screen either
		// starts the player or shows the error.
		record.performClick();
	}

	@Test
	public void fillsTheMessageTogglesTheGridAndRecordsForThePlayer() throws Exception {
		Activity capture = openCapture(true);

		TextView message = capture.findViewById(IdRes.activity_video_capture_message);
		LocalDate today = LocalDate.now();
		String expected = "I, Amy Chan, holder of ID A1234563, apply to open an account on "
				+ today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + ".";
		// The message is filled in later, so the test polls for it. Month and day are unpadded, so
		// the fifth appears as 5, not 05.
		waitFor(() -> expected.equals(message.getText().toString()));

		View grid = capture.findViewById(IdRes.activity_video_capture_gridview);
		View gridToggle = capture.findViewById(IdRes.layout_action_bar_video_btn_gridview);
		gridToggle.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		gridToggle.performClick();
		assertEquals(View.GONE, grid.getVisibility());

		recordAndStop(capture);
		Intent player = nextStarted(capture);
		assertEquals(VideoPlayerPageActivity.class.getName(), player.getComponent().getClassName());
		// The recording is written under the app's files directory, and that same path goes to the
		// player.
		assertEquals(capture.getFilesDir() + "/AccountOpenFolder/video.mp4", player.getStringExtra("path"));
	}

	@Test
	@Config(shadows = ShadowFailingRecorder.class)
	public void failedStopShowsError10007StaysAndKeepsTheVolumes() throws Exception {
		// Both flags are reset so this test gets exactly one failing stop and a working prepare,
		// whatever ran before.
		ShadowFailingRecorder.failed = false;
		ShadowFailingRecorder.failPrepare = false;
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Ring volume is set to 5 before the screen opens, so the later check shows the value was
		// put back.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ActivityController<VideoCapturePageActivity> controller = openCaptureController(true);
		Activity capture = controller.get();

		recordAndStop(capture);

		// The first stop throws in the shadow, so the video error appears and no player starts.
		assertEquals(capture.getString(StringRes.dialog_error_video), dialogText());
		assertNull(nextStarted(capture));

		clickDialog(IdRes.btn_ok);
		View record = capture.findViewById(IdRes.activity_video_capture_btn_record);
		// After OK, a second record-and-stop succeeds because the shadow throws only once.
		record.performClick();
		record.performClick();
		assertEquals(VideoPlayerPageActivity.class.getName(), nextStarted(capture).getComponent().getClassName());
		controller.pause();
		// After pause the ring volume must read 5 again, the value set before the screen opened.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	@Config(shadows = ShadowFailingRecorder.class)
	public void aSensorAt180ShowsThePreviewUnturnedAndLeavingReleasesTheUnusedRecorder() throws Exception {
		// failed is left as it is because this test never stops a recording.
		ShadowFailingRecorder.failPrepare = false;
		ActivityController<VideoCapturePageActivity> controller = openCaptureController(true, 180);
		showPreview(controller.get());

		// The camera is reached through the recorder the screen prepared. With the sensor at 180
		// the display orientation must stay 0.
		assertEquals(0, shadowOf(ShadowFailingRecorder.last.getCamera()).getDisplayOrientation());
		controller.pause();
		// This recorder was prepared but never started, yet pausing must still release it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowFailingRecorder.last.getState());
	}

	@Test
	@Config(shadows = ShadowFailingRecorder.class)
	public void aRecorderThatFailsToPrepareShowsError10007OnRecord() throws Exception {
		// Prepare throws on every call while this is set, so a single press of record must bring
		// up the error.
		ShadowFailingRecorder.failPrepare = true;
		Activity capture = openCapture(true);
		showPreview(capture);

		capture.findViewById(IdRes.activity_video_capture_btn_record).performClick();

		assertEquals(capture.getString(StringRes.dialog_error_video), dialogText());
		// Although prepare failed, the screen must release the recorder it created and start
		// nothing.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowFailingRecorder.last.getState());
		assertNull(nextStarted(capture));
	}

	@Test
	public void withoutFrontCameraShowsError10004AndOkCloses() throws Exception {
		// No camera info or feature is added, so the error appears as soon as the screen opens,
		// before any preview.
		Activity capture = openCapture(false);

		assertEquals(capture.getString(StringRes.dialog_error_no_front_camera), dialogText());
		clickDialog(IdRes.btn_ok);
		assertTrue(capture.isFinishing());
	}
}
