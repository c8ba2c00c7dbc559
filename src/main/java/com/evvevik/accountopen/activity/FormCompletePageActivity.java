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
import com.evvevik.accountopen.manager.LocaleManager;

/**
 * This activity will be responsible for displaying a remote site as to indicate the end of form submission
 * This class does not rely on string resources, instead it loades a labelled URL from <code>UploadUrls</code>
 * This class is responsible for providing a mechanism to link to LandingPageActivity by parsing a specific URL
 * @category Activity
 */
public class FormCompletePageActivity extends AccountOpenActivity {

    private ImageView actionBarLogo = null;
    private WebView webView = null;
    private Button backButton = null;
    private boolean urlLoaded = false;

    /**
     * This method initialize web view client for this activity
     */
    private void setupWebView() {
        webView = (WebView) findViewById(AppResources.IdRes.activity_form_complete_webview);
        WebSettings webSettings = webView.getSettings();
        // enable javascript
        webSettings.setJavaScriptEnabled(true);
        // disable form data/password saving
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        // set scrollbar style
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // custom chrome client & web view client
        webView.setWebChromeClient(new WebChromeClient() {
            // Loading stays visible for any progress below 100.
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    showLoading();
                } else if (progress == 100) {
                    hideLoading();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // called when connection error had occurred, show error dialog
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideLoading();
                showErrorDialog(10002);
                view.loadUrl("about:blank");
            }

            // called on ssl error, show error dialog and cancel the load
            public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                hideLoading();
                showErrorDialog(10001);
                handler.cancel();
                view.loadUrl("about:blank");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isNetworkAvailable()) { // make sure network is still available
                    showErrorDialog(10000);
                } else if (url.contains("complete")) { // completion page, load in same webview
                    showLoading();
                    view.loadUrl(url);
                } else if (url.contains(UploadUrls.URL_MARKER)) { // url matches the marker, go back to landing page
                    Intent intent = new Intent();
                    intent.setClass(activity, LandingPageActivity.class);
                    startActivity(intent);
                    finish();
                } else { // unknown url, open in browser
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * 10000 closes the screen. 10001 and 10002 both return to the landing page.
     */
    @Override
    public void onErrorSelected(int code) {
        if (code == 10000) {
            finish();
        } else if (code == 10001) {
            Intent intent = new Intent();
            intent.setClass(activity, LandingPageActivity.class);
            startActivity(intent);
            finish();
        } else if (code == 10002) {
            Intent intent = new Intent();
            intent.setClass(activity, LandingPageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // The WebView is destroyed before the activity finishes. The null check covers a finish
        // before setupWebView has run.
        if (webView != null) {
            webView.destroy();
        }
        super.finish();
    }

    @Override
    protected void initContent() {
        actionBarLogo = (ImageView) findViewById(AppResources.IdRes.layout_action_bar_logo);
        try {
            actionBarLogo.setImageResource(DocLookup.bannerRes.get(LocaleManager.getInstance().getLanguage()).intValue());
        } catch (Exception ex) {
            actionBarLogo.setImageResource(android.R.color.transparent);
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
                activity.overridePendingTransition(AppResources.AnimRes.anim_filp_left_out, AppResources.AnimRes.anim_filp_right_in);
            }
        });
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // load from xml
        setContentView(AppResources.LayoutRes.activity_form_complete);

        super.onCreate(savedInstanceState);
        setupWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // urlLoaded is set only once the network is available, so an offline resume tries again on
        // the next resume. After that, the page loads once per instance.
        if (!urlLoaded) {
            if (!isNetworkAvailable()) {
                showErrorDialog(10000);
            } else {
                // show loading on webview or activity
                showLoading();
                urlLoaded = true;

                // load passed in page, use the current language's page as fallback
                String pageUrl = getIntent().getStringExtra("url");
                // An empty "url" extra is treated like a missing one. Language 1 loads BASE_URL +
                // "complete", and any other language loads the "zh-hans/complete" page.
                if (pageUrl == null || "".equalsIgnoreCase(pageUrl)) {
                    int language = LocaleManager.getInstance().getLanguage();
                    if (language == 1)
                        webView.loadUrl(UploadUrls.BASE_URL + "complete");
                    else
                        webView.loadUrl(UploadUrls.BASE_URL + "zh-hans/complete");
                } else {
                    webView.loadUrl(pageUrl);
                }

            }
        }
        super.onResume();
    }
}
