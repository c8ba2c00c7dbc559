/*
 * Tests the More sub-page screen, opened from a menu started as the landing screen would start it.
 * One test follows menu links back from a sub page. It checks that each link saves a language in
 * LocaleManager and reopens the menu at the clicked URL. The other checks that tel, mailto and PDF
 * links go to other apps and other links are left to the web view. It also checks that back walks
 * web history before returning to the menu.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.loadedUrl;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.start;
import static com.evvevik.accountopen.data.UploadUrls.BASE_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.manager.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreSubPageActivityTest {

	/**
	 * The sub page and the menu share this web view id, so one constant serves both screens.
	 */
	private static final int WEB_VIEW = AppResources.IdRes.activity_more_webview;
	private static final String ABOUT_US = BASE_URL + "about-us";

	/** Opens the about-us sub page from the menu, as the menu does. */
	private MoreSubPageActivity openFrom(MorePageActivity menu) throws Exception {
		click(menu, WEB_VIEW, ABOUT_US);
		// start turns the intent the menu fired into a running sub-page activity.
		return start(nextStarted(menu));
	}

	/** The menu as the landing page opens it. */
	private MorePageActivity menu() throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), MorePageActivity.class)
				.putExtra("url", BASE_URL + "zh-hans/more-menu-tr"));
	}

	@Test
	public void menuLinkSavesItsLanguageAndReopensTheMenuInIt() throws Exception {
		MoreSubPageActivity sub = openFrom(menu());
		click(sub, WEB_VIEW, BASE_URL + "more-menu-tr");
		MorePageActivity menu = start(nextStarted(sub));
		// After the link without a language prefix the expected language is 1. The next round
		// expects 2 after the zh-hans link.
		assertEquals(1, LocaleManager.getInstance().getLanguage());
		assertEquals(BASE_URL + "more-menu-tr", loadedUrl(menu, WEB_VIEW));

		// A fresh sub page is opened from the reopened menu, so the second round starts from the
		// state the first left.
		sub = openFrom(menu);
		click(sub, WEB_VIEW, BASE_URL + "zh-hans/more-menu-tr");
		menu = start(nextStarted(sub));
		assertEquals(2, LocaleManager.getInstance().getLanguage());
		assertEquals(BASE_URL + "zh-hans/more-menu-tr", loadedUrl(menu, WEB_VIEW));
	}

	@Test
	public void phoneMailAndPdfGoToOtherAppsOthersLoadAndBackWalksHistory() throws Exception {
		MoreSubPageActivity sub = openFrom(menu());
		assertEquals(ABOUT_US, loadedUrl(sub, WEB_VIEW));

		// click returns true when the app took the link itself, so the web view did not load it.
		assertTrue(click(sub, WEB_VIEW, "tel:23456789"));
		Intent dial = nextStarted(sub);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:23456789", dial.getDataString());

		assertTrue(click(sub, WEB_VIEW, "mailto:help@mail.com"));
		// The mail intent arrives wrapped: the started intent carries the ACTION_SENDTO intent in
		// its EXTRA_INTENT extra.
		Intent mail = nextStarted(sub).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@mail.com", mail.getDataString());

		String pdf = BASE_URL + "files/terms.pdf";
		// A link ending in .pdf is sent out as a view intent even though it is on the app's own
		// site.
		assertTrue(click(sub, WEB_VIEW, pdf));
		Intent view = nextStarted(sub);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pdf, view.getDataString());

		String other = BASE_URL + "contact-us";
		assertFalse(click(sub, WEB_VIEW, other));
		assertNull(nextStarted(sub));

		// The WebView loads it itself, so its history now holds both pages.
		WebView webView = sub.findViewById(WEB_VIEW);
		// Entries are pushed in visit order, about-us first, so going back once lands on it.
		shadowOf(webView).pushEntryToHistory(ABOUT_US);
		shadowOf(webView).pushEntryToHistory(other);
		sub.findViewById(AppResources.IdRes.layout_action_bar_btn_back).performClick();
		// With history to go back to, back stays on this screen and starts nothing.
		assertNull(nextStarted(sub));
		assertEquals(ABOUT_US, webView.getUrl());
		// With no earlier entry left, the second press starts the menu instead.
		sub.findViewById(AppResources.IdRes.layout_action_bar_btn_back).performClick();
		assertEquals(MorePageActivity.class.getName(), nextStarted(sub).getComponent().getClassName());
	}
}
