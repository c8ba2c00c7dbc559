package com.evvevik.accountopen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;



import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.StringHolder;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.manager.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

	@SuppressWarnings("unchecked")
	private ActivityController<Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (ActivityController<Activity>) Robolectric.buildActivity(launcher, intent).setup();
	}

	@Test
	public void launcherAppliesSavedLanguageAndLoadsItsLandingPage() throws Exception {
		PrefsManager.getInstance().putInt(RuntimeEnvironment.getApplication(), StringHolder.value, "SharePreferenceKey.KEY_APP_LANG", 1);

		Activity activity = launch().get();

		assertTrue(activity instanceof LandingPageActivity);
		assertEquals(1, LocaleManager.getInstance().getLanguage());
		WebView webView = activity.findViewById(AppResources.IdRes.activity_landing_webview);
		assertEquals(UploadUrls.BASE_URL, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkShowsError10000AndOkCloses() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		Activity activity = launch().get();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(AppResources.StringRes.dialog_error_no_network),
				((TextView) dialog.findViewById(AppResources.IdRes.tv_title)).getText().toString());
		dialog.findViewById(AppResources.IdRes.btn_ok).performClick();
		assertTrue(activity.isFinishing());
	}
}
