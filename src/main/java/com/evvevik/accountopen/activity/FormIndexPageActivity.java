package com.evvevik.accountopen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.DocLookup;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.AppConfig;
import com.evvevik.accountopen.manager.LocaleManager;

import java.util.List;

/**
 * The form index in a WebView, the hub of the account opening. Its URL carries the applicant's
 * email and phone_no, kept as AccountDraft's email and phoneNo, and the codes of the
 * document pages, handed to AppConfig. Its links open the document list, the video and signature
 * captures, My Forms, the complete page and the menu.
 */
public class FormIndexPageActivity extends AccountOpenActivity {

	private ImageView logoView = null;
	private WebView webView = null;
	private Button backButton = null;
	private boolean loaded = false;

	private void initWebView() {
		this.webView = (WebView) findViewById(AppResources.IdRes.activiy_form_index_webview);

		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// show the loading indicator until the page has fully loaded
				if (progress < 100) {
					showLoading();
				} else if (progress == 100) {
					hideLoading();
				}
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (!isNetworkAvailable()) {
					showErrorDialog(10000);
				} else if (url.contains("upload-document")) {
					openPage(FileUploadPageListViewActivity.class, null);
				} else if (url.contains("video-capture")) {
					openPage(VideoCapturePageActivity.class, null);
				} else if (url.contains("signature-capture")) {
					openPage(SignatureCapturePageActivity.class, null);
				} else if (url.contains("my-forms")) {
					openPage(MyFormsPageActivity.class, url);
				} else if (url.contains("complete")) {
					openPage(FormCompletePageActivity.class, url);
				} else if (url.contains("more-menu-tr")) {
					openPage(MorePageActivity.class, url);
				} else if (url.contains(UploadUrls.URL_MARKER)) {
					showLoading();
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoading();
				showErrorDialog(10002);
				view.loadUrl("about:blank");
			}

			@Override
	        public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
				hideLoading();
				showErrorDialog(10001);
				handler.cancel();
				view.loadUrl("about:blank");
	        }
		});

	}

	/**
	 * Replaces this screen with another, handing on the url when there is one.
	 */
	private void openPage(Class<?> page, String url) {
		Intent intent = new Intent();
		intent.setClass(activity, page);
		if (url != null) {
			intent.putExtra("url", url);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps the applicant's email and phone_no as email and phoneNo, and hands the codes of
	 * the document pages (category) to AppConfig once, since addCategories appends.
	 */
	private void readFormIndexUrl(String url) {
		Uri uri = Uri.parse(url);
		if (uri.getQueryParameter("email") != null && uri.getQueryParameter("phone_no") != null) {
			AccountDraft.getInstance().setEmail(uri.getQueryParameter("email"));
			AccountDraft.getInstance().setPhoneNo(uri.getQueryParameter("phone_no"));
		}

		List<String> codes = uri.getQueryParameters("category");
		if (AppConfig.getInstance().getCategories().isEmpty() && !codes.isEmpty()) {
			int[] categories = new int[codes.size()];
			for (int i = 0; i < categories.length; i++) {
				categories[i] = Integer.parseInt(codes.get(i));
			}
			AppConfig.getInstance().addCategories(categories);
		}
	}

	// error codes: 10000 no network, 10001 SSL error, 10002 page load error
	@Override
	public void onErrorSelected(int errorCode) {
		if (errorCode == 10000) {
			finish();
		} else if (errorCode == 10001 || errorCode == 10002) {
			openPage(LandingPageActivity.class, null);
		}
	}

	@Override
	public void finish() {
		if (webView != null) webView.destroy();

		super.finish();
	}

	@Override
	protected void initContent() {
		//init UI component
		logoView = (ImageView) findViewById(AppResources.IdRes.layout_action_bar_logo);
		try {
			logoView.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()));
		} catch(Exception e) {
			logoView.setImageResource(android.R.color.transparent);
		}

		backButton = (Button) findViewById(AppResources.IdRes.layout_action_bar_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPage(LandingPageActivity.class, null);
				// The transition applies only when set right after the screen starts and finishes.
				activity.overridePendingTransition(AppResources.AnimRes.anim_filp_left_out,
						AppResources.AnimRes.anim_filp_right_in);
			}
		});
	}

	@Override
	public void onConfirm() {
		finish();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {

		this.setContentView(AppResources.LayoutRes.activity_form_index);

        super.onCreate(savedInstanceState);

        initWebView();
	}

	public void onResume() {
		// A page is loaded only once per instance; after a no-network error the next resume
		// retries.
		if (!this.loaded) {
			if (!isNetworkAvailable()) {
				showErrorDialog(10000);
			} else {
				showLoading();
				this.loaded = true;
				String url = getIntent().getStringExtra("url");
				if (url == null || "".equalsIgnoreCase(url)) {
					url = LocaleManager.getInstance().getLanguage() == 1
							? UploadUrls.BASE_URL + "form-index"
							: UploadUrls.BASE_URL + "zh-hans/form-index";
				}
				readFormIndexUrl(url);
				webView.loadUrl(url);
			}
		}
		super.onResume();
	}
}
