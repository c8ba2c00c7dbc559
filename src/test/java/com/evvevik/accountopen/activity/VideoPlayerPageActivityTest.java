/*
 * Tests the video player screen, which receives a recording path, plays it on a SurfaceView and
 * uploads it on the tick. startPlayer writes a file and registers 12-second media info for its
 * path with ShadowMediaPlayer. It then starts the screen with the path extra and calls
 * surfaceCreated on each registered callback. Tests cover the upload toast and return to the form
 * index, seeking by drag while a seek is delayed, a recording that cannot be prepared, and an
 * upload the server refuses.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.openFormIndex;
import static com.evvevik.accountopen.TestSupport.start;
import static com.evvevik.accountopen.TestSupport.status;
import static com.evvevik.accountopen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvevik.accountopen.AppResources.IdRes;
import com.evvevik.accountopen.AppResources.StringRes;
import com.evvevik.accountopen.TestSupport.StandInServer;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.dialog.ErrorDialog;
import com.evvevik.accountopen.manager.AccountDraft;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPageActivityTest {

	@Rule
	public final StandInServer standIn = new StandInServer();

	/**
	 * As VideoCapturePageActivity opens it when a twelve-second recording stops; the view then hands
	 * its surface to the screen.
	 */
	private static Activity startPlayer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File video = new File(context.getFilesDir(), "AccountOpenFolder/video.mp4");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), "a recording".getBytes());
		// MediaInfo(12000, 0) means a 12000 ms duration and no preparation delay, which the screen
		// shows as 0:12.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
		return startPlayer(video);
	}

	private static Activity startPlayer(File video) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity player = start(new Intent(context, VideoPlayerPageActivity.class).putExtra("path", video.getPath()));
		SurfaceView view = player.findViewById(IdRes.activity_video_player_surfaceview);
		// The fake holder keeps the callbacks the screen registered, and calling surfaceCreated on
		// them lets playback set up.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		return player;
	}

	@Test
	public void playsAndTickUploadsTheRecordingThenReturnsToTheFormIndex() throws Exception {
		// The form index is opened first so the upload uses the applicant details it sets.
		openFormIndex();
		Activity player = startPlayer();
		assertEquals("0:12", ((TextView) player.findViewById(IdRes.activity_video_player_max_time)).getText().toString());

		player.findViewById(IdRes.layout_action_bar_confirm_btn_tick).performClick();

		waitFor(player::isFinishing);
		assertEquals(player.getString(StringRes.dialog_upload_success), ShadowToast.getTextOfLatestToast());
		assertEquals(FormIndexPageActivity.class.getName(), nextStarted(player).getComponent().getClassName());
		// The status must list a video URL under the site's files path, showing the server
		// recorded the upload.
		assertTrue(status().contains("<video_url>" + UploadUrls.BASE_URL + "files/"));
	}

	/** A drag on the bar, as a finger makes it: down at its start, then across to a point. */
	private static void drag(SeekBar bar, float toX) {
		// The touch sits at mid-height so it lands on the bar: down at x = 0, then a move to the
		// given x.
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
	}

	@Test
	public void aDragSeeksWhereTheFingerIsWhileTheBarKeepsUpdating() throws Exception {
		MediaPlayer[] created = new MediaPlayer[1];
		// The listener keeps the player the screen creates, so its position can be read after the
		// seek lands.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			created[0] = mediaPlayer;
			shadow.setSeekDelay(200); // a seek takes a while to land, as on a phone
		});
		Activity player = startPlayer();
		SeekBar bar = player.findViewById(IdRes.activity_video_player_seek_bar);

		drag(bar, bar.getWidth() / 2f);
		int target = bar.getProgress();
		// Running the main looper for 500 ms lets the 200 ms seek land and any progress updates
		// run after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Half of a 12000 ms bar gives about 6000, so a target above 4000 shows the drag moved it.
		// The bar must still show the target once the pending seek has landed.
		assertTrue(target > 4000);
		assertEquals(target, created[0].getCurrentPosition());
		assertEquals(target, bar.getProgress());
	}

	@Test
	public void aRecordingThatCannotBePreparedLeavesPlayDoingNothing() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AccountOpenFolder/video.mp4");
		// Setting this path as the data source throws, so the player is never prepared. EMULATE
		// makes calls in the wrong state act as on a device rather than fail the test.
		ShadowMediaPlayer.addException(DataSource.toDataSource(video.getPath()), new IOException("unreadable"));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		// No file is written for this test, only the exception for its path.
		Activity player = startPlayer(video);

		player.findViewById(IdRes.activity_video_player_btn_play).performClick();

		// The hold layout still showing and the seek bar still disabled mean play did nothing.
		assertEquals(View.VISIBLE, player.findViewById(IdRes.activity_video_player_hold_layout).getVisibility());
		assertFalse(player.findViewById(IdRes.activity_video_player_seek_bar).isEnabled());
	}

	@Test
	public void refusedUploadShowsError10005AndCrossRecordsAgain() throws Exception {
		openFormIndex();
		// The email is changed after the form index sets it, so the upload goes out for an
		// applicant the server refuses.
		AccountDraft.getInstance().setEmail("nobody@mail.com");
		Activity player = startPlayer();

		player.findViewById(IdRes.layout_action_bar_confirm_btn_tick).performClick();

		// The error dialog appears only once the upload answer returns, so the test waits for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
		assertEquals(player.getString(StringRes.dialog_error_upload_fail), dialogText());
		// The cross starts the capture screen again for a new recording.
		player.findViewById(IdRes.layout_action_bar_confirm_btn_cross).performClick();
		assertEquals(VideoCapturePageActivity.class.getName(), nextStarted(player).getComponent().getClassName());
	}
}
