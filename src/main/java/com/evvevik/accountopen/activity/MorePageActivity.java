/*
 * Shows a menu web page in a WebView and decides where each tapped link goes. Some links open
 * MoreSubPageActivity with the link as the "url" extra and close this screen. Menu links reload in
 * place, and every other link is swallowed. onResume starts one load per instance, from the
 * intent's "url" extra or from a language-specific default page. Network, SSL and page-load
 * failures raise error dialogs, and onErrorSelected maps their codes to closing the screen or
 * going back to LandingPageActivity.
 */
package com.evvevik.accountopen.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.evvevik.accountopen.manager.LocaleManager;

public class MorePageActivity extends AccountOpenActivity {

	private ImageView logoView = null;
	private WebView webView = null;
	private Button backButton = null;
	/**
	 * Set to true only once a load has actually started, so a later onResume does not reload the
	 * page. It stays false when the network is missing, so the next onResume tries again.
	 */
	private boolean loaded = false;

	private void initWebView() {
		this.webView = (WebView) findViewById(AppResources.IdRes.activity_more_webview);

		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Keeps the WebView from storing form entries or passwords typed into the loaded pages.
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

				// Connectivity is checked on every navigation; when it fails, the dialog is shown
				// and the current page stays because true is returned.
				if (!isNetworkAvailable()) {
					showErrorDialog(10000);
				} else {
					// These are substring tests on the whole URL, so a path such as
					// ".../contact-us-ch/..." matches as well as ".../contact-us".
					if (url.contains("about-us") || url.contains("contact-us-ch")
							|| url.contains("contact-us")
							|| url.contains("contact-us-ch")
							|| url.contains("s-ch-change")
							|| url.contains("s-ch-change-ch")) {
						Intent intent = new Intent();
						intent.setClass(activity, MoreSubPageActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						// Finishing right after the start removes this screen from the back stack,
						// so the sub page replaces it.
						finish();
					} else if (url.contains("more-menu-tr")) {
						showLoading();
						view.loadUrl(url);
					}
				}

				// Returning true for every URL means the WebView never navigates by itself; links
				// that match neither branch do nothing.
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showErrorDialog(10002);
				// Replaces the WebView's own error page with a blank one behind the dialog.
				view.loadUrl("about:blank");
			}
			
			@Override
	        public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
				hideLoading();
				showErrorDialog(10001);
				// Cancelling aborts the request instead of proceeding past the certificate error.
				handler.cancel();
				view.loadUrl("about:blank");
	        }
		});

	}

	// error codes: 10000 no network, 10001 SSL error, 10002 page load error
	@Override
	public void onErrorSelected(int errorCode) {
		if (errorCode == 10000) {
			finish();
		} else if (errorCode == 10001) {
			Intent intent = new Intent();
			intent.setClass(activity, LandingPageActivity.class);
			startActivity(intent);
			finish();
		} else if (errorCode == 10002) {
			Intent intent = new Intent();
			intent.setClass(activity, LandingPageActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void finish() {
		// The WebView is null if finish runs before initWebView; destroying it releases it, so it
		// must not be used after this.
		if (webView != null) webView.destroy();
		
		super.finish();
	}

	@Override
	protected void initContent() {
		// init UI component
		logoView = (ImageView) findViewById(AppResources.IdRes.layout_action_bar_logo);
		try {
			// Any exception from the language lookup or from setting the image falls back to a
			// transparent logo instead of failing the screen setup.
			logoView.setImageResource(DocLookup.bannerRes.get(LocaleManager
					.getInstance().getLanguage()));
		} catch (Exception e) {
			logoView.setImageResource(android.R.color.transparent);
		}

		backButton = (Button) findViewById(AppResources.IdRes.layout_action_bar_btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, LandingPageActivity.class);
				startActivity(intent);
				finish();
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
		
		// The layout is set before super.onCreate, and the WebView is wired up only after it.
		this.setContentView(AppResources.LayoutRes.activity_more);

        super.onCreate(savedInstanceState);
        
        initWebView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		if (!this.loaded) {
			if (!isNetworkAvailable()) {
				showErrorDialog(10000);
			} else {
				showLoading();
				this.loaded = true;
				String url = getIntent().getStringExtra("url");
				// equalsIgnoreCase against "" is just an emptiness test, so a missing or empty
				// extra falls through to the default menu page.
				if (url != null && !"".equalsIgnoreCase(url)) {
					webView.loadUrl(url);
				} else {
					// Language 1 uses the base path; any other value, for example 2, loads
					// BASE_URL + "zh-hans/more-menu-tr".
					if (LocaleManager.getInstance().getLanguage() == 1) {
						webView.loadUrl(UploadUrls.BASE_URL + "more-menu-tr");
					} else {
						webView.loadUrl(UploadUrls.BASE_URL + "zh-hans/more-menu-tr");
					}

				}
			}
		}
		super.onResume();
	}
}
