/*
 * Shows one sub page of the menu in a WebView and routes the links tapped inside it. A menu link
 * switches and stores the app language, then reopens MorePageActivity. Phone, mail and PDF links
 * are handed to other apps. Any other link, and any of those three whose hand-off throws, loads
 * inside the WebView. The page to show comes from the "url" extra and is loaded once, in onResume.
 * Back steps through the WebView history before returning to the menu.
 */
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
import com.evvevik.accountopen.data.StringHolder;
import com.evvevik.accountopen.manager.LocaleManager;
import com.evvevik.accountopen.manager.PrefsManager;

public class MoreSubPageActivity extends AccountOpenActivity {

	private ImageView logoView = null;
	private WebView webView = null;
	private Button backButton = null;
	private boolean loaded = false;
	
	private void initWebView() {
		this.webView = (WebView) findViewById(AppResources.IdRes.activity_more_webview);
		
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
				
				// Stays false unless an external app was started, so the WebView loads the URL
				// itself.
				boolean processed = false;
			
				if (!isNetworkAvailable()) {
					showErrorDialog(10000);
					// Returning true keeps the current page while the no-network dialog is shown.
					return true;
				}
				
				// A URL containing "zh-hans" sets language 2, and any other menu URL sets 1. The
				// value is then saved under the preference key so it persists. In this branch
				// processed stays false while the screen finishes.
				if (url.contains("more-menu-tr")) {
					// switch the app language to the one of the requested menu page
					if (url.contains("zh-hans")) {
						LocaleManager.getInstance().setLanguage(activity, 2);
					} else {
						LocaleManager.getInstance().setLanguage(activity, 1);
					}
					
					PrefsManager.getInstance().putInt(activity, StringHolder.value, "SharePreferenceKey.KEY_APP_LANG", LocaleManager.getInstance().getLanguage());
					
					Intent intent = new Intent();
					intent.setClass(activity, MorePageActivity.class);
					startActivity(intent);
					finish();
				} else if (url.regionMatches(true, 0, "tel:", 0, 4)) {
						try {
							Uri number = Uri.parse(url);
							Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
							startActivity(callIntent);
							processed = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
				} else if (url.startsWith("mailto:")) {
						try {
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							// Passes the address without its "mailto:" prefix as the recipient,
							// while the full URI is set as the data. The chooser lets the user
							// pick a mail app.
							intent.putExtra(Intent.EXTRA_EMAIL, url.replace("mailto:", ""));
							intent.setData(Uri.parse(url));
							startActivity(Intent.createChooser(intent, null));
							processed = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
				} else if (url.contains(".pdf")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// setData clears the type, so it comes before setDataAndType.
							intent.setData(Uri.parse(url));
							intent.setDataAndType(Uri.parse(url), "application/pdf");
							startActivity(intent);
							processed = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				
				return processed;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the indicator first, because a failed load may never report 100% progress.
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
				// Walks back through pages opened inside this WebView first; only with no history
				// does it reopen the menu screen.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, MorePageActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onConfirm() {
		finish();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		this.setContentView(AppResources.LayoutRes.activity_more);

        super.onCreate(savedInstanceState);
        
        initWebView();
	}
	
	@Override
	public void onPause() {
		// Clears the indicator so it is not left showing while the screen is paused.
		hideLoading();
		super.onPause();
	}

	public void onResume() {
		if (!this.loaded) {
			if (!isNetworkAvailable()) {
				showErrorDialog(10000);
			} else {
				showLoading();
				this.loaded = true;
				
				Intent intent = this.getIntent();
				// The WebView loads the "url" extra as given, with no empty-string fallback as the
				// menu screen has.
				if (intent != null) {
					String url = intent.getStringExtra("url");
					webView.loadUrl(url);
				} else {
					this.webView.loadUrl("about:blank");
				}
			}
		}
		super.onResume();
	}

}
