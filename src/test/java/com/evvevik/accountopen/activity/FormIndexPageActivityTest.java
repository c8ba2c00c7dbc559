/*
 * Checks that the form index screen reads the applicant's email, phone and document categories
 * from the query of the URL it loads. It also checks that each known link routes to its screen.
 * The table of links pairs each path with the screen it should start, and with whether the clicked
 * URL must travel as the url extra.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.fromLanding;
import static com.evvevik.accountopen.TestSupport.loadedUrl;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.DocCategory;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormIndexPageActivityTest {

	@Test
	public void takesApplicantAndPagesFromItsUrlAndOpensEachScreen() throws Exception {
		// The categories list lives in a shared singleton, so leftovers from an earlier test would
		// otherwise join the parsed ones.
		AppConfig.getInstance().getCategories().clear();
		String formIndex = UploadUrls.BASE_URL + "form-index?email=amy%40mail.com&phone_no=61234567&category=2&category=1";
		FormIndexPageActivity index = fromLanding(formIndex);

		int webView = AppResources.IdRes.activiy_form_index_webview;
		assertEquals(formIndex, loadedUrl(index, webView));
		assertEquals("amy@mail.com", AccountDraft.getInstance().getEmail());
		assertEquals("61234567", AccountDraft.getInstance().getPhoneNo());
		// Query order is kept: category=2 comes first and ends up as ID_CARD, then category=1 as
		// ADDRESS. The %40 in the email is decoded to an @.
		assertEquals(Arrays.asList(DocCategory.ID_CARD, DocCategory.ADDRESS), AppConfig.getInstance().getCategories());

		Object[][] links = {
				{ "upload-document", FileUploadPageListViewActivity.class, false },
				{ "video-capture", VideoCapturePageActivity.class, false },
				{ "signature-capture", SignatureCapturePageActivity.class, false },
				{ "my-forms", MyFormsPageActivity.class, true },
				{ "complete", FormCompletePageActivity.class, true },
				{ "more-menu-tr", MorePageActivity.class, true } };
		for (Object[] link : links) {
			String url = UploadUrls.BASE_URL + link[0];
			click(index, webView, url);
			Intent next = nextStarted(index);
			assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
			// Capture screens get no url extra, so getStringExtra returns null for them; web-page
			// screens get the exact clicked URL.
			assertEquals((Boolean) link[2] ? url : null, next.getStringExtra("url"));
		}

		// A language-prefixed form index starts nothing and is loaded in this same web view.
		click(index, webView, UploadUrls.BASE_URL + "zh-hans/form-index");
		assertNull(nextStarted(index));
		assertEquals(UploadUrls.BASE_URL + "zh-hans/form-index", loadedUrl(index, webView));
	}
}
