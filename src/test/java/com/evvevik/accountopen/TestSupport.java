package com.evvevik.accountopen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvevik.accountopen.activity.FormIndexPageActivity;
import com.evvevik.accountopen.activity.LandingPageActivity;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.manager.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountOpenServer;

/**
 * Helpers shared by the screen tests: the network switch, links handed to a WebView's client as the
 * page would, the next screen started, dialogs, and waiting for background work.
 */
public final class TestSupport {

	/** The applicant that openFormIndex records; status() and the server's signature() look it up. */
	public static final String EMAIL = "amy@mail.com";
	public static final String PHONE = "61234567";
	private static final String APPLICANT = "email=amy%40mail.com&phone_no=61234567";

	private TestSupport() {}

	/** Takes the network away; Robolectric gives it back for the next test. */
	public static void disconnect() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Hands a link to the WebView's client, as the page does when it is tapped. */
	public static boolean click(Activity activity, int webViewId, String url) {
		WebView webView = activity.findViewById(webViewId);
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	public static String loadedUrl(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** The next screen that the activity started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the screen that an intent names, as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that a link of the landing page leads to, as the page does when it is tapped. */
	public static <T extends Activity> T fromLanding(String url) throws ClassNotFoundException {
		Activity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		click(landing, AppResources.IdRes.activity_landing_webview, url);
		return start(nextStarted(landing));
	}

	/** The title text of the dialog last shown (ErrorDialog and ConfirmQuitDialog). */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(AppResources.IdRes.tv_title)).getText().toString();
	}

	public static void clickDialog(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** Runs the main looper until the condition holds, for at most fifteen seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Requests a page of the server as a WebView does; the form index records the applicant. */
	public static int get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int code = connection.getResponseCode();
		if (code == 200) {
			try (InputStream in = connection.getInputStream()) {
				in.readAllBytes();
			}
		}
		return code;
	}

	/**
	 * Opens the form index as the landing form sends the applicant there: the page's GET records
	 * the applicant on the server, and the screen keeps its email, phone and document pages.
	 */
	public static FormIndexPageActivity openFormIndex() throws Exception {
		return openFormIndex("");
	}

	/** The same, with more of the form's fields, e.g. "&Res_Add=1+Home+Road". */
	public static FormIndexPageActivity openFormIndex(String fields) throws Exception {
		AppConfig.getInstance().getCategories().clear();
		String url = UploadUrls.BASE_URL + "form-index?" + APPLICANT + "&name_ch=Amy%20Chan&id_card_num=A1234563&category=2&category=1" + fields;
		get(url);
		return start(new Intent(RuntimeEnvironment.getApplication(), FormIndexPageActivity.class).putExtra("url", url));
	}

	/** The applicant's status XML, as the server answers it. */
	public static String status() throws IOException {
		try (InputStream in = new URL(UploadUrls.STATUS_URL + "?" + APPLICANT).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the stand-in server around each test of a class that holds it as a @Rule. */
	public static class StandInServer extends ExternalResource {
		public AccountOpenServer server;

		@Override
		protected void before() throws IOException {
			server = AccountOpenServer.start(AccountOpenServer.PORT);
		}

		@Override
		protected void after() {
			server.stop();
		}
	}
}
