/*
 * Checks that DocumentPreviewPageActivity uploads the photo held in AccountDraft. The tick shows a
 * progress dialog, uploads, and returns to the document list of the same page. An upload the
 * server refuses shows the upload-fail error, and the cross goes back to the capture. The
 * StandInServer rule runs the server for each test, and openFormIndex records the applicant there
 * first.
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

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evvevik.accountopen.AppResources.IdRes;
import com.evvevik.accountopen.AppResources.StringRes;
import com.evvevik.accountopen.TestSupport.StandInServer;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.dialog.ErrorDialog;
import com.evvevik.accountopen.manager.AccountDraft;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewPageActivityTest {

	@Rule
	public final StandInServer standIn = new StandInServer();

	/** As DocumentCapturePageActivity opens it after a shot of the ID card's front. */
	private static Activity startPreview() throws Exception {
		// A 64x42 JPEG, put where the capture screen leaves its shot; its content does not matter
		// to the upload.
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 42, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, photo);
		AccountDraft.getInstance().setPhotoData(photo.toByteArray());
		return start(new Intent(RuntimeEnvironment.getApplication(), DocumentPreviewPageActivity.class)
				.putExtra("upload_type", 0).putExtra("upload_page", 2));
	}

	@Test
	public void tickUploadsThePhotoWithProgressAndReturnsToTheList() throws Exception {
		// Opens the form index first so the server knows the applicant and the draft carries the
		// email and phone that the upload sends.
		openFormIndex();
		Activity preview = startPreview();

		preview.findViewById(IdRes.layout_action_bar_confirm_btn_tick).performClick();

		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The upload does not end within the click; waitFor idles the main looper until the screen
		// finishes, by which time the progress dialog must be gone.
		waitFor(preview::isFinishing);
		assertFalse(progress.isShowing());
		Intent list = nextStarted(preview);
		assertEquals(FileUploadPageListViewActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getIntExtra("upload_page", -1));
		// The identity front is stored on the server under id_zheng_url, as an address under the
		// server's files/ path.
		assertTrue(status().contains("<id_zheng_url>" + UploadUrls.BASE_URL + "files/"));
	}

	@Test
	public void refusedUploadShowsError10005AndCrossRetakes() throws Exception {
		openFormIndex();
		// Changed after the form index has recorded the real applicant, so the server refuses this
		// upload.
		AccountDraft.getInstance().setEmail("nobody@mail.com");
		Activity preview = startPreview();

		preview.findViewById(IdRes.layout_action_bar_confirm_btn_tick).performClick();

		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
		assertEquals(preview.getString(StringRes.dialog_error_upload_fail), dialogText());
		preview.findViewById(IdRes.layout_action_bar_confirm_btn_cross).performClick();
		Intent retake = nextStarted(preview);
		assertEquals(DocumentCapturePageActivity.class.getName(), retake.getComponent().getClassName());
		assertEquals(0, retake.getIntExtra("upload_type", -1));
		assertEquals(2, retake.getIntExtra("upload_page", -1));
	}
}
