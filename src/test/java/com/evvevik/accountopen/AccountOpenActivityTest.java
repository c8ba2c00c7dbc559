/*
 * Runs the document list screen under Robolectric to check two behaviours of its base screen. The
 * back key asks through ConfirmQuitDialog before it closes the screen. A connectivity broadcast
 * with no active network raises the no-network error dialog. Both tests start the screen through
 * documentList, then act on it and read the latest dialog through TestSupport.
 */
package com.evvevik.accountopen;

import static com.evvevik.accountopen.TestSupport.clickDialog;
import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.disconnect;
import static com.evvevik.accountopen.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evvevik.accountopen.activity.FileUploadPageListViewActivity;
import com.evvevik.accountopen.data.DocCategory;
import com.evvevik.accountopen.dialog.ConfirmQuitDialog;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The base screen's quit and network watch, through the document list as the form index opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountOpenActivityTest {

	private Activity documentList() throws Exception {
		// AppConfig is shared by every test and addCategories appends, so the list is emptied
		// first; otherwise codes left by earlier tests would stay in it.
		AppConfig.getInstance().getCategories().clear();
		AppConfig.getInstance().addCategories(new int[] { DocCategory.ID_CARD.getCode() });
		// An applicant the server does not know: the status check fails, so the screen keeps listening.
		AccountDraft.getInstance().setEmail("nobody@mail.com");
		return start(new Intent(RuntimeEnvironment.getApplication(), FileUploadPageListViewActivity.class));
	}

	@Test
	public void backAsksToQuitOkClosesCancelStays() throws Exception {
		Activity screen = documentList();

		// Cancel must leave the screen open; only the second round, with OK, may finish it.
		screen.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmQuitDialog);
		clickDialog(AppResources.IdRes.btn_cancel);
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		clickDialog(AppResources.IdRes.btn_ok);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void networkLossWhileListeningShows10000() throws Exception {
		Activity screen = documentList();

		// With no active network, the broadcast is what the screen reacts to; idling the main
		// looper delivers it before the dialog is read.
		disconnect();
		screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(screen.getString(AppResources.StringRes.dialog_error_no_network), dialogText());
	}
}
