package com.evvevik.accountopen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvevik.accountopen.AccountOpenActivity;
import com.evvevik.accountopen.AppResources;
import com.evvevik.accountopen.data.UploadUrls;
import com.evvevik.accountopen.manager.AccountDraft;
import com.evvevik.accountopen.manager.LocaleManager;

/**
 * This class will be responsible for displaying a remote site as the start page
 * This class does not rely on string resources, instead it loades a labelled URL from <code>UploadUrls</code>
 * This class is responsible for providing a mechanism to link to <code>FormIndexPageActivity</code> and <code>MorePageActivity</code> by parsing a specific URL
 * @category Activity
 */
public class LandingPageActivity extends AccountOpenActivity {

    private WebView webView = null;
    private boolean urlLoaded = false;

    /**
     * This method initialize web view client for this activity
     */
    private void setupWebView() {
        // just a regular html view
        webView = (WebView) findViewById(AppResources.IdRes.activity_landing_webview);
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
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    //Show loading banner/dialog if screen has not finished loading.
                    showLoading();
                } else if (progress == 100) {
                    //Hide loading banner/dialog once screen has finished loading.
                    hideLoading();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // called when connection error had occurred, show error dialog
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
                if (!isNetworkAvailable()) {
                    showErrorDialog(10000);
                } else if (url.contains("more-menu-tr")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MorePageActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                } else if (url.contains("form-index")) {
                    hideLoading();
                    Intent intent = new Intent();
                    intent.setClass(activity, FormIndexPageActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                } else if (url.contains("complete")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, FormCompletePageActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                } else if (url.contains(UploadUrls.URL_MARKER)) {
                    showLoading();
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }

    /**
     * Every error shown here simply closes this activity.
     */
    @Override
    public void onErrorSelected(int code) {
        if (code == 10000) {
            finish();
        } else if (code == 10001) {
            finish();
        } else if (code == 10002) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The WebView is destroyed before finishing. The null check covers a finish before
        // setupWebView has run.
        if (webView != null) {
            webView.destroy();
        }
        super.finish();
    }

    @Override
    protected void initContent() {
        // all components are in xml
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // load from xml
        setContentView(AppResources.LayoutRes.activity_landing);

        super.onCreate(savedInstanceState);
        setupWebView();
    }

    @Override
    public void onResume() {
        // urlLoaded becomes true only when the network is available, so an offline resume shows
        // error 10000 and retries on the next resume.
        if (!urlLoaded) {
            if (!isNetworkAvailable()) {
                showErrorDialog(10000);
            } else {
                // show loading on webview or activity
                showLoading();
                urlLoaded = true;
                // reset account draft to prevent old data
                AccountDraft.getInstance().reset();
                // load url for the current language
                int language = LocaleManager.getInstance().getLanguage();
                // Language 1 loads BASE_URL as is. Every other language loads the "zh-hans" page.
                if (language == 1)
                    webView.loadUrl(UploadUrls.BASE_URL);
                else
                    webView.loadUrl(UploadUrls.BASE_URL + "zh-hans");
            }
        }
        super.onResume();
    }
}
