/*
 * Shows a page in a WebView with JavaScript on, whose client cancels every navigation the page
 * starts.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.telrira.redss.app.R;

public class NewCustomerWebViewActivity extends Activity {
    WebView webView;
    WebSettings webSettings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nw_web);

        webView = (WebView) findViewById(R.id.popup_webview);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Returning true for every URL means links and redirects inside the page go nowhere and are
     * not opened elsewhere.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    };
}
