package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.clickDialog;
import static com.evvevik.accountopen.TestSupport.dialogText;
import static com.evvevik.accountopen.TestSupport.disconnect;
import static com.evvevik.accountopen.TestSupport.loadedUrl;
import static com.evvevik.accountopen.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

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
		PrefsManager.getInstance().putInt(RuntimeEnvironment.getApplication(), StringHolder.value, "SharePreferenceKey.KEY_APP_LANG", 1);

		Activity activity = launch();

		assertTrue(activity instanceof LandingPageActivity);
		assertEquals(1, LocaleManager.getInstance().getLanguage());
		assertEquals(UploadUrls.BASE_URL, loadedUrl(activity, AppResources.IdRes.activity_landing_webview));
	}

	@Test
	public void withoutNetworkShowsError10000AndOkCloses() throws Exception {
		disconnect();

		Activity activity = launch();

		assertEquals(activity.getString(AppResources.StringRes.dialog_error_no_network), dialogText());
		clickDialog(AppResources.IdRes.btn_ok);
		assertTrue(activity.isFinishing());
	}
}
