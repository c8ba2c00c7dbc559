/*
 * Exercises the launcher screen as the package's launch intent starts it. On start it applies the
 * language saved in preferences and loads the site root. With no network it shows an error whose
 * OK finishes it, and a failed page load brings up the web error dialog. Links to known screens
 * start them with the clicked URL attached. Launching through the package manager also proves the
 * manifest makes this activity the launcher.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.clickDialog;
import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.disconnect;
import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.loadedUrl;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.StringHolder;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.manager.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

	/** Starts the launcher that the manifest names, from the package's launch intent. */
	private Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	@Test
	public void launcherAppliesSavedLanguageAndLoadsItsLandingPage() throws Exception {
		// The language is saved before launch, so the expected value can only come from the
		// activity reading it back on start.
		PrefsManager.getInstance().putInt(RuntimeEnvironment.getApplication(), StringHolder.value, "SharePreferenceKey.KEY_APP_LANG", 1);

		Activity activity = launch();

		assertTrue(activity instanceof LandingPageActivity);
		assertEquals(1, LocaleManager.getInstance().getLanguage());
		assertEquals(UploadUrls.BASE_URL, loadedUrl(activity, AppResources.IdRes.activity_landing_webview));
	}

	@Test
	public void withoutNetworkShowsError10000AndOkCloses() throws Exception {
		// The network is cut before launch, so the check happens during start-up rather than on a
		// later click.
		disconnect();

		Activity activity = launch();

		assertEquals(activity.getString(AppResources.StringRes.dialog_error_no_network), dialogText());
		clickDialog(AppResources.IdRes.btn_ok);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOpenTheirScreensOrLoadInPlaceAndLoadErrorShows10002() throws Exception {
		Activity landing = launch();
		int webViewId = AppResources.IdRes.activity_landing_webview;

		String page = UploadUrls.BASE_URL + "zh-hans";
		click(landing, webViewId, page);
		assertNull(nextStarted(landing));
		assertEquals(page, loadedUrl(landing, webViewId));

		WebView webView = landing.findViewById(webViewId);
		// The shadow returns the client the activity installed, so calling onReceivedError on it
		// runs the app's own handling, as a refused connection would.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", page);
		assertEquals(landing.getString(AppResources.StringRes.dialog_error_webview), dialogText());

		// The root with only a language path loads in place, while each of these paths must start
		// a new screen.
		Object[][] links = {
				{ "more-menu-tr", MorePageActivity.class },
				{ "form-index", FormIndexPageActivity.class },
				{ "complete", FormCompletePageActivity.class } };
		for (Object[] link : links) {
			String url = UploadUrls.BASE_URL + link[0];
			click(landing, webViewId, url);
			Intent next = nextStarted(landing);
			assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
			// From this screen every target receives the clicked URL as its url extra, unlike the
			// capture screens reached from the form index.
			assertEquals(url, next.getStringExtra("url"));
		}
	}
}
