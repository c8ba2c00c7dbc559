/*
 * Tests the My Forms screen, which saves the form through a JavaScript call before leaving. A link
 * off the page first loads saveF(0) into the web view and starts nothing. After that save, the
 * form index link opens the remembered page as a view intent. On a fresh screen, the same link
 * opens the form index itself and finishes. Back asks for confirmation, OK saves without closing,
 * and the page's next navigation closes it.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.clickDialog;
import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.loadedUrl;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.start;
import static com.evvevik.accountopen.data.UploadUrls.BASE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvevik.accountopen.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFormsPageActivityTest {

	private static final int WEB_VIEW = AppResources.IdRes.activity_my_form_webview;
	/**
	 * Loading this javascript: URL runs the page's save function with argument 0, and loadedUrl
	 * sees it as the most recent load.
	 */
	private static final String SAVE = "javascript:saveF(0)";
	private static final String FORM_INDEX = BASE_URL + "form-index";

	/** My Forms as the form index opens it. */
	private MyFormsPageActivity myForms() throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), MyFormsPageActivity.class)
				.putExtra("url", BASE_URL + "my-forms"));
	}

	@Test
	public void leavingSavesFirstAndFormIndexLinkReturnsToTheFormIndex() throws Exception {
		MyFormsPageActivity forms = myForms();
		// A language variant of this page loads in place, so click reports it as not taken over.
		assertFalse(click(forms, WEB_VIEW, BASE_URL + "zh-hans/my-forms-ch"));

		String away = BASE_URL + "complete";
		// The link is taken over, but only the save runs; the destination is kept for later.
		assertTrue(click(forms, WEB_VIEW, away));
		assertEquals(SAVE, loadedUrl(forms, WEB_VIEW));
		assertNull(nextStarted(forms));
		// Once saved on this resume, the form index link opens the remembered page instead.
		click(forms, WEB_VIEW, FORM_INDEX);
		Intent remembered = nextStarted(forms);
		assertEquals(Intent.ACTION_VIEW, remembered.getAction());
		assertEquals(away, remembered.getDataString());

		// A new activity has not saved yet, so the form index link takes its normal route.
		forms = myForms();
		click(forms, WEB_VIEW, FORM_INDEX);
		Intent next = nextStarted(forms);
		assertEquals(FormIndexPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(FORM_INDEX, next.getStringExtra("url"));
		assertTrue(forms.isFinishing());
	}

	@Test
	public void backAsksToSaveAndQuitAndOkSavesThenCloses() throws Exception {
		MyFormsPageActivity forms = myForms();

		forms.onBackPressed();
		assertEquals(forms.getString(AppResources.StringRes.dialog_confirm_save_quit_title), dialogText());
		clickDialog(AppResources.IdRes.btn_ok);
		assertEquals(SAVE, loadedUrl(forms, WEB_VIEW));
		// OK triggers the save but does not close; closing waits for the page to move on.
		assertFalse(forms.isFinishing());

		// The page navigates once it has saved.
		click(forms, WEB_VIEW, FORM_INDEX);
		assertTrue(forms.isFinishing());
		// Closing after the save starts no screen; the activity only finishes.
		assertNull(nextStarted(forms));
	}
}
