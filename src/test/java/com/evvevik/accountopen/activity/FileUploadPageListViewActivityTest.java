/*
 * Checks FileUploadPageListViewActivity against the server that the StandInServer rule runs. Each
 * test records the applicant through the form index and posts some documents straight to the
 * server. It then opens the list through the form index's link and checks what the status check
 * fills in. The tests cover the capture button for a missing document, the move from the identity
 * page to the address page and back to the form index, deletion and its refusal, and address text
 * fitting.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.EMAIL;
import static com.evvevik.accountopen.TestSupport.PHONE;
import static com.evvevik.accountopen.TestSupport.openFormIndex;
import static com.evvevik.accountopen.TestSupport.status;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.start;
import static com.evvevik.accountopen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.TestSupport.StandInServer;
import com.evvevik.accountopen.data.DocType;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.dialog.ErrorDialog;
import com.evvevik.accountopen.util.TextFitUtils;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.upload.FileUploadAdapter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUploadPageListViewActivityTest {

	@Rule
	public final StandInServer standIn = new StandInServer();

	/** Uploads a real JPEG for the applicant, as the document preview does. */
	private static void upload(String url) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An 8x6 JPEG is enough: the server only has to accept it as the applicant's file under
		// my_file.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		HttpPost post = new HttpPost(url);
		post.setEntity(MultipartEntityBuilder.create().addTextBody("email", EMAIL)
				.addTextBody("phone_no", PHONE)
				.addBinaryBody("my_file", jpeg.toByteArray(), ContentType.create("image/jpeg"), "doc.jpg").build());
		assertEquals(200, new DefaultHttpClient().execute(post).getStatusLine().getStatusCode());
	}

	/** The landing form records the applicant; the form index's upload-document link opens the list. */
	private static FileUploadPageListViewActivity openList(String... uploads) throws Exception {
		// The draft is a shared singleton, so values left by another test are cleared before the
		// form index fills it again.
		AccountDraft.getInstance().reset();
		// Res_Add and Work_Add are the addresses whose proofs the list shows later; the test
		// checks the message for the first of them.
		FormIndexPageActivity index = openFormIndex("&Con_Add=Company+address&Res_Add=1+Home+Road&Work_Add=2+Office+Road");
		// Uploads go in before the list opens, so its first status check already sees them.
		for (String url : uploads) {
			upload(url);
		}
		// The form index starts the list and finishes itself; the test then starts the intent it
		// left behind.
		click(index, AppResources.IdRes.activiy_form_index_webview, UploadUrls.BASE_URL + "upload-document");
		return start(nextStarted(index));
	}

	private static void waitForImage(Activity list, int imageId) throws Exception {
		waitFor(() -> {
			// The image may not be bound yet, hence the null check; a visible image means the
			// status answer has reached the row.
			ImageView image = list.findViewById(imageId);
			return image != null && image.getVisibility() == View.VISIBLE;
		});
	}

	private static FileUploadAdapter adapter(Activity list) {
		return (FileUploadAdapter) ((RecyclerView) list.findViewById(AppResources.IdRes.rv_file_upload)).getAdapter();
	}

	@Test
	public void listsPageDocumentsShowsUploadsOpensCaptureAndMovesOnOnceAllAreThere() throws Exception {
		FileUploadPageListViewActivity list = openList(UploadUrls.AJ_UPLOAD_PHOTO_HKID_FRONT);
		waitForImage(list, AppResources.IdRes.iv_file_upload_first_box);
		// Only the identity front is up: the page lists one identity row, and the back still
		// offers its upload button.
		assertEquals(Arrays.asList(DocType.IDENTITY), adapter(list).getItems());
		assertEquals(View.VISIBLE, list.findViewById(AppResources.IdRes.btn_file_upload_second_box_upload).getVisibility());

		list.findViewById(AppResources.IdRes.activity_file_upload_capture_btn_action).performClick();
		// With the back missing, the action button does not move on and shows the not-uploaded
		// error instead.
		assertEquals(list.getString(AppResources.StringRes.dialog_error_document_not_upload), dialogText());

		list.findViewById(AppResources.IdRes.btn_file_upload_second_box_upload).performClick();
		Intent capture = nextStarted(list);
		assertEquals(DocumentCapturePageActivity.class.getName(), capture.getComponent().getClassName());
		// Upload type 2 is the identity back, and the page stays 2.
		assertEquals(2, capture.getIntExtra("upload_type", -1));
		assertEquals(2, capture.getIntExtra("upload_page", -1));

		// The back and the address proofs go up; the preview returns to the list of the same page.
		upload(UploadUrls.AJ_UPLOAD_PHOTO_HKID_BACK);
		upload(UploadUrls.AJ_UPLOAD_PHOTO_ADDRESS_PROOF);
		upload(UploadUrls.AJ_UPLOAD_PHOTO_CSN);
		// A fresh list for page 2, started as the preview starts it after an upload.
		list = start(new Intent(list, FileUploadPageListViewActivity.class).putExtra("upload_page", 2));
		waitForImage(list, AppResources.IdRes.iv_file_upload_second_box);
		Button action = list.findViewById(AppResources.IdRes.activity_file_upload_capture_btn_action);
		// With both identity sides up, this click moves the same screen on to the address proofs,
		// whose rows and complete button follow.
		action.performClick();

		assertEquals(Arrays.asList(DocType.RES_ADD, DocType.WORK_ADD), adapter(list).getItems());
		assertEquals(list.getString(AppResources.StringRes.file_upload_complete), action.getText().toString());
		waitForImage(list, AppResources.IdRes.iv_file_upload_box);
		TextView message = list.findViewById(AppResources.IdRes.tv_file_upload_box_msg);
		assertTrue(message.getText().toString().contains("1 Home Road"));
		// On the last page the action button leads back to the form index.
		action.performClick();
		assertEquals(FormIndexPageActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}

	/**
	 * The status check can fill the list before its first layout, while a row is still 0 wide: its
	 * address text keeps the starting size. The fitting runs aside, so that a hang fails the test.
	 */
	@Test
	public void addressTextInARowNotYetLaidOutKeepsItsStartingSize() throws Exception {
		// A width of 0 must give back the starting 13; the daemon thread lets the run end even if
		// the fitting never returns.
		FutureTask<Integer> fit = new FutureTask<>(() -> TextFitUtils.fitTextSize(RuntimeEnvironment.getApplication(), "1 Home Road", 3, 13, 0));
		Thread fitting = new Thread(fit);
		fitting.setDaemon(true);
		fitting.start();
		assertEquals(13, fit.get(15, TimeUnit.SECONDS).intValue());
	}

	@Test
	public void deleteEmptiesTheDocumentOnTheServerAndRefreshesAndARefusalShows10006() throws Exception {
		FileUploadPageListViewActivity list = openList(UploadUrls.AJ_UPLOAD_PHOTO_HKID_FRONT, UploadUrls.AJ_UPLOAD_PHOTO_HKID_BACK);
		waitForImage(list, AppResources.IdRes.iv_file_upload_first_box);

		// Deleting the front brings back its upload button, shows the success toast and empties
		// id_zheng_url on the server.
		list.findViewById(AppResources.IdRes.ib_file_upload_first_box_delete).performClick();
		waitFor(() -> list.findViewById(AppResources.IdRes.btn_file_upload_first_box_upload).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(AppResources.StringRes.dialog_delete_success), ShadowToast.getTextOfLatestToast());
		assertTrue(status().contains("<id_zheng_url></id_zheng_url>"));

		// The server refuses a delete for an applicant it does not know.
		AccountDraft.getInstance().setPhoneNo("60000000");
		list.findViewById(AppResources.IdRes.ib_file_upload_second_box_delete).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
		assertEquals(list.getString(AppResources.StringRes.dialog_error_delete_fail), dialogText());
	}
}
