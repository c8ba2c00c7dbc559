/*
 * Checks the More menu screen. Language-prefixed menu pages reload in its web view, and the
 * action-bar back button starts the landing screen and finishes this one. Each of three info pages
 * starts MoreSubPageActivity with the clicked URL. The sub-page loop runs after the back press,
 * and the finishing activity still takes clicks in the test.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.fromLanding;
import static com.evvevik.accountopen.TestSupport.loadedUrl;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.data.UploadUrls.BASE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvevik.accountopen.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MorePageActivityTest {

	@Test
	public void subPageLinksOpenSubPageMenuLinksReloadBackReturnsToLanding() throws Exception {
		String menuUrl = BASE_URL + "more-menu-tr";
		MorePageActivity more = fromLanding(menuUrl);
		int webView = AppResources.IdRes.activity_more_webview;
		assertEquals(menuUrl, loadedUrl(more, webView));

		click(more, webView, BASE_URL + "zh-hans/more-menu-tr");
		assertNull(nextStarted(more));
		assertEquals(BASE_URL + "zh-hans/more-menu-tr", loadedUrl(more, webView));

		// Back does not pop web history here; it goes straight to the landing screen.
		more.findViewById(AppResources.IdRes.layout_action_bar_btn_back).performClick();
		assertEquals(LandingPageActivity.class.getName(), nextStarted(more).getComponent().getClassName());
		assertTrue(more.isFinishing());

		// Each page name maps to the same sub-page screen, and the url extra tells that screen
		// what to load.
		for (String page : new String[] { "about-us", "contact-us", "s-ch-change" }) {
			String url = BASE_URL + page;
			click(more, webView, url);
			Intent next = nextStarted(more);
			assertEquals(MoreSubPageActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(url, next.getStringExtra("url"));
		}
	}
}
