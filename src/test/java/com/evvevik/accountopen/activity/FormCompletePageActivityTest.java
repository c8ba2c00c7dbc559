/*
 * Checks, under Robolectric, how the completion screen handles links clicked in its web view. It
 * opens from the landing flow with the complete URL. A language-prefixed page of the same site
 * then loads in place. A foreign link becomes a browser view intent while the screen stays open. A
 * link to the site's language root starts the landing screen and finishes this one.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.fromLanding;
import static com.evvevik.accountopen.TestSupport.loadedUrl;
import static com.evvevik.accountopen.TestSupport.nextStarted;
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

@RunWith(RobolectricTestRunner.class)
public class FormCompletePageActivityTest {

	@Test
	public void completeLinksLoadInPlaceSiteLinksReturnToLandingOthersOpenBrowser() throws Exception {
		String completeUrl = BASE_URL + "complete";
		FormCompletePageActivity complete = fromLanding(completeUrl);
		int webView = AppResources.IdRes.activity_form_complete_webview;
		assertEquals(completeUrl, loadedUrl(complete, webView));

		click(complete, webView, BASE_URL + "zh-hans/complete");
		// A null next-started intent means the click stayed inside this web view rather than
		// leaving for another screen.
		assertNull(nextStarted(complete));
		assertEquals(BASE_URL + "zh-hans/complete", loadedUrl(complete, webView));

		click(complete, webView, "https://www.example.com/");
		Intent browser = nextStarted(complete);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());
		assertFalse(complete.isFinishing());

		click(complete, webView, BASE_URL + "zh-hans");
		// The root of a language, with no page after it, counts as the landing page rather than a
		// page to load here.
		assertEquals(LandingPageActivity.class.getName(), nextStarted(complete).getComponent().getClassName());
		assertTrue(complete.isFinishing());
	}
}
