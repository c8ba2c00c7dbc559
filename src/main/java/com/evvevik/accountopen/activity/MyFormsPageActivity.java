/*
 * Hosts the user's saved forms in a WebView and makes the page save its form before the user
 * leaves. Leaving means the back button, a confirmed quit or a link to another page, and each runs
 * the page's saveF(0) script. A link away from the form pages is recorded in savedUrl and
 * intercepted. A later "form-index" navigation then opens the recorded URL in an external viewer
 * instead of FormIndexPageActivity. After a confirmed quit, the next navigation the page makes
 * finishes the screen. onResume clears these flags each time, and loads the starting page once,
 * from the "url" extra or a language-specific default.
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
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.dialog.ConfirmQuitDialog;
import com.evvevik.accountopen.manager.LocaleManager;

public class MyFormsPageActivity extends AccountOpenActivity implements View.OnClickListener {

	private ImageView logoView = null;
	private WebView webView = null;
	private Button backButton = null;
	private boolean loaded = false;
	/**
	 * Set by onConfirm and cleared in onResume; while true, any navigation finishes this screen.
	 */
	private boolean quitRequested = false;
	/**
	 * formSaved and savedUrl are set together when a link away from the forms triggers a save.
	 * They are cleared in onResume.
	 */
	private boolean formSaved = false;
	private String savedUrl = null;
	
	private void initWebView() {
		this.webView = (WebView) findViewById(AppResources.IdRes.activity_my_form_webview);
		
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
				
				boolean processed = false;
				
				// After a confirmed quit the screen finishes, and processed stays false.
				if (MyFormsPageActivity.this.quitRequested) {
					finish();
				} else {
					
					if (!isNetworkAvailable()) {
						showErrorDialog(10000);
						processed = true;
					} else {
						// Example: with savedUrl ".../faq" recorded, a navigation to
						// ".../form-index" opens ".../faq" in an external viewer. With nothing
						// recorded, it opens FormIndexPageActivity and closes this screen.
						if (url.contains("form-index")) {
							processed = true;
							
							if (MyFormsPageActivity.this.formSaved || MyFormsPageActivity.this.savedUrl != null) {
								// open the url requested before the form was saved
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(MyFormsPageActivity.this.savedUrl));
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(activity, FormIndexPageActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
								finish();
							}
						} else {
							// Any URL outside the my-forms pages is held back: it is remembered,
							// the form-saving script runs, and the WebView does not load it.
							if (!(url.contains("my-forms-ch") || url.contains("my-forms"))) {
								processed = true;
								
								// save form
								MyFormsPageActivity.this.formSaved = true;
								MyFormsPageActivity.this.savedUrl = url;
								
								webView.loadUrl("javascript:saveF(0)");
							} else {
								// my-forms pages load normally in the WebView, with the indicator
								// shown until progress reaches 100.
								showLoading();
							}
						}
					}

				}
				
				return processed;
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
		
		this.backButton = (Button) findViewById(AppResources.IdRes.layout_action_bar_btn_back);
		this.backButton.setOnClickListener(this);
	}

	@Override
	public void onConfirm() {
		// Setting the flag before running the script means the navigation that follows the save
		// finishes the screen.
		this.quitRequested = true;
		if (this.webView != null) {
			
			showLoading();
			webView.loadUrl("javascript:saveF(0)");
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		this.setContentView(AppResources.LayoutRes.activity_my_form);

        super.onCreate(savedInstanceState);
        
        initWebView();
	}
	
	@Override
	public void onPause() {
		hideLoading();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// show confirmation dialog
		ConfirmQuitDialog dialog = new ConfirmQuitDialog(this, this);
		// A transparent window background lets the dialog's own layout show without the default
		// frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.showTitle(getResources().getString(AppResources.StringRes.dialog_confirm_save_quit_title));
		dialog.show();
		
	}
	
	@Override
	public void onClick(View v) {
		
		// The back button only starts a save. Where the user goes next depends on the navigation
		// the page makes afterwards.
		if (this.webView != null) {
			
			showLoading();
			webView.loadUrl("javascript:saveF(0)");
		}
		
	}
	
	public void onResume() {
		// Resetting on every resume also clears a recorded URL after returning from the external
		// viewer.
		this.quitRequested = false;
		this.formSaved = false;
		this.savedUrl = null;
		
		if (!this.loaded) {
			if (!isNetworkAvailable()) {
				showErrorDialog(10000);
			} else {
				showLoading();
				this.loaded = true;
				String url = getIntent().getStringExtra("url");
				if (url != null && !"".equalsIgnoreCase(url)) {
					webView.loadUrl(url);
				} else {
					// Language 1 loads BASE_URL + "my-forms"; any other value loads the
					// "zh-hans/my-forms-ch" page.
					if (LocaleManager.getInstance().getLanguage() == 1) {
						webView.loadUrl(UploadUrls.BASE_URL + "my-forms");
					} else {
						webView.loadUrl(UploadUrls.BASE_URL + "zh-hans/my-forms-ch");
					}
				}
			}
		}
		super.onResume();
	}

}
