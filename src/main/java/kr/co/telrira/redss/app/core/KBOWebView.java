/*
 * Wraps a WebView. Once updateSetting has run, it enables JavaScript and multiple windows, turns
 * off caching and zoom, and installs its own page and chrome clients. Each navigation goes through
 * the page client, which offers the URL first to the KCPHelper and then to the
 * UrlLoadingInterface. A true answer from either one stops the WebView from loading that URL. Page
 * start and finish drive the loading flag, the shared ProgressBar and a deferred history clear.
 * Windows opened by script become one child KBOWebView added on top, which back presses and
 * closePopup remove, while file choosers and new popups are handed to the ExtentionInterface.
 */
package kr.co.telrira.redss.app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import kr.co.telrira.redss.app.helper.KCPHelper;

public class KBOWebView extends WebView {

    final String TAG = KBOWebView.class.getSimpleName();

    private CustomWebClient mWebClient;
    private CustomWebChromeClient mWebChromeClient;
    /**
     * Set by requestClearHistory and consumed in onPageFinished, so the clear applies once the
     * next page has finished loading.
     */
    private boolean requestedClearHistory = false;
    private UrlLoadingInterface mLoadingInterface;
    private ExtentionInterface mExtention;
    private TouchInterface mTouchInterface;
    /**
     * True from onPageStarted until onPageFinished; read through isLoading.
     */
    private boolean loading = false;
    private ProgressBar mProgress;
    /**
     * Press coordinates from the last ACTION_DOWN, used on ACTION_UP to measure how far the finger
     * moved.
     */
    private float posX, posY;

    /**
     * Optional region tested by checkScrollBlockArea; null means no point is blocked.
     */
    private Rect mScrollBlockArea;

    private KCPHelper mKCPHelper;

    /**
     * Both clients are created here but only attached by updateSetting, so a view used without
     * that call keeps the platform's default clients.
     */
    public KBOWebView(Context context) {
        super(context);
        mWebClient = new CustomWebClient();
        mWebChromeClient = new CustomWebChromeClient();
    }

    public KBOWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebClient = new CustomWebClient();
        mWebChromeClient = new CustomWebChromeClient();
    }

    /**
     * Returns the field, which is set even before updateSetting has installed it as the view's
     * client.
     */
    @Override
    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    /**
     * Removes and destroys the current popup child; does nothing when no popup is open.
     */
    public void closePopup() {
        if (mWebChromeClient != null) {
            mWebChromeClient.closePopupView();
        }
    }

    public void setExtentionInterface(ExtentionInterface ext) {
        this.mExtention = ext;
    }

    public void setUrlLoadingInterface(UrlLoadingInterface checker) {
        this.mLoadingInterface = checker;
    }

    public void setTouchInterface(TouchInterface touch) {
        this.mTouchInterface = touch;
    }

    /**
     * Replaces the stored loading interface before loading, so the new checker also gets later
     * page events and link checks from the page client.
     */
    public void loadUrl(String url, UrlLoadingInterface checker) {
        this.mLoadingInterface = checker;
        loadUrl(url);
    }

    /**
     * When checkUrl is set, the interface sees the URL first, and a true answer means it handled
     * the URL itself and nothing is loaded; without an interface the URL loads unchecked.
     */
    public void loadUrl(String url, boolean checkUrl) {

        if (checkUrl && mLoadingInterface != null) {
            boolean result = mLoadingInterface.onShouldLoading(url);
            if (result)
                return;
        }

        loadUrl(url);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            posX = event.getX();
            posY = event.getY();
        }

        // a release close to the press position counts as a click
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float offsetX = posX - event.getX();
            float offsetY = posY - event.getY();
            // Distance in view pixels; e.g. a press at (100,100) and a release at (160,150) give
            // sqrt(3600+2500) ≈ 78.1, which is within 80, so onClicked fires.
            final double len = Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2));
            if (len <= 80) {
                if (mTouchInterface != null)
                    mTouchInterface.onClicked();
            }
        }

        // The event is always passed on, so reporting a click does not stop the WebView's own
        // scrolling or link handling.
        return super.onTouchEvent(event);
    }

    /**
     * Must run before loading for the custom clients to see navigation; popup children call it
     * too.
     */
    public void updateSetting() {

        final WebSettings settings = this.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with letting script open windows, this makes window.open reach the chrome
        // client's onCreateWindow.
        settings.setSupportMultipleWindows(true);
        // Mixed content mode exists only from Lollipop on; older versions keep their own default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.setWebViewClient(mWebClient);
        this.setWebChromeClient(mWebChromeClient);
    }

    /**
     * The clear is deferred to the end of the next page load; see onPageFinished.
     */
    public void requestClearHistory() {
        requestedClearHistory = true;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Reports false while a clear is pending, so callers do not step back into history that is
     * about to be dropped.
     */
    public boolean enableBackHistory() {
        if (requestedClearHistory) {
            return false;
        } else {
            return canGoBack();
        }
    }

    /**
     * Hidden with GONE at first; later hiding uses INVISIBLE, which keeps the bar's layout space.
     */
    public void setProgressBar(ProgressBar progress) {
        this.mProgress = progress;
        if (this.mProgress != null) {
            this.mProgress.setVisibility(View.GONE);
        }
    }

    public void hideProgressBar() {
        if (this.mProgress != null) {
            this.mProgress.setVisibility(View.INVISIBLE);
        }
    }

    public void setKCPHelper(KCPHelper helper) {
        this.mKCPHelper = helper;
    }

    public void setScrollBlockArea(Rect area) {
        this.mScrollBlockArea = area;
    }

    /**
     * Rect.contains counts the left and top edges as inside and the right and bottom edges as
     * outside, and an empty rect contains no point.
     */
    public boolean checkScrollBlockArea(int x, int y) {
        if (this.mScrollBlockArea == null) {
            return false;
        } else {
            return this.mScrollBlockArea.contains(x, y);
        }

    }

    /**
     * Reads line by line and appends a newline after each line, so any non-empty result ends in a
     * newline even if the input did not; an IOException ends reading and returns the text gathered
     * so far, and an empty stream gives an empty string.
     */
    public String convertToString(InputStream inputStream) {
        StringBuffer string = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                string.append(line + "\n");
            }
        } catch (IOException e) {
        }
        return string.toString();
    }

    /**
     * Shared by this view and by every popup child it creates, so it tracks a single popup at a
     * time in popupView.
     */
    public class CustomWebChromeClient extends VideoEnabledWebChromeClient {

        /**
         * The one open child window, or null; replaced by each onCreateWindow and cleared by
         * closePopupView.
         */
        KBOWebView popupView;

        /**
         * OK confirms, and dismissing by back or an outside tap cancels, so the script waiting on
         * the alert resumes either way; if building or showing the dialog throws, false hands the
         * alert back to the WebView's default handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            try {
                AlertDialog alert = new AlertDialog.Builder(KBOWebView.this.getContext())
                        .setTitle("KBO 공식 앱")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                result.cancel();
                            }
                        })
                        .create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            AlertDialog alert = new AlertDialog.Builder(KBOWebView.this.getContext())
                    .setTitle("KBO 공식 앱")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            result.cancel();
                        }
                    })
                    .create();
            alert.show();

            return true;
        }

        /**
         * Progress runs from 0 to 100 and goes to the shared bar, which popup children also write
         * to.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {

            if (mProgress != null) {
                mProgress.setProgress(progress);
            }
        }

        /**
         * Only one popup is kept, so any earlier one is removed first. The child gets the same
         * progress bar and loading interface, plus this same chrome client, so a popup opened from
         * inside the popup replaces it. Returning true after the transport is filled and the
         * message is sent gives the child to the engine as the new window.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            if (popupView != null) {
                KBOWebView.this.removeView(popupView);
                // A popup opening the new window is its opener and is still in this call.
                if (popupView != view) {
                    popupView.destroy();
                }
            }

            KBOWebView childView = new KBOWebView(KBOWebView.this.getContext());

            childView.setProgressBar(mProgress);
            childView.updateSetting();
            childView.getSettings().setSupportMultipleWindows(true);
            // Replaces the chrome client that updateSetting just installed on the child.
            childView.setWebChromeClient(this);
            childView.setUrlLoadingInterface(mLoadingInterface);
            childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            KBOWebView.this.addView(childView);

            if (mExtention != null) {
                mExtention.createdPopupWebView(childView);
            }

            // The message carries a WebViewTransport, and the new view is set on it before
            // sendToTarget returns it to the engine.
            WebViewTransport transport = (WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();

            // Recorded after the handover, so the next onCreateWindow or closePopupView finds this
            // child.
            popupView = childView;

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {

            // Whichever window asked to close, it is the tracked popup that is removed.
            closePopupView();

            super.onCloseWindow(window);
        }

        /**
         * Back first walks the popup's own history and then closes the popup; only when no popup
         * is open does the parent's back handling run. True means the press was consumed.
         */
        @Override
        public boolean onBackPressed() {

            if (this.popupView != null) {
                if (popupView.canGoBack()) {
                    popupView.goBack();
                } else {
                    KBOWebView.this.closePopup();
                }
                return true;
            } else {
                return super.onBackPressed();
            }
        }

        /**
         * Removes the child from the view tree before destroying it, and nulls the field so a
         * later call does nothing.
         */
        public void closePopupView() {
            if (popupView != null) {
                KBOWebView.this.removeView(popupView);
                popupView.destroy();
                popupView = null;
            }
        }

        /**
         * Drops the accept type and forwards to the single-argument variant.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        /**
         * Forwarded unchanged to the extension, if one is set.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            if (mExtention != null) {
                mExtention.openFileChooser(uploadFile, acceptType, capture);
            }
        }

        /**
         * Passes the request to the extension, if one is set, and returns true whatever the
         * extension answers.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (mExtention != null) {
                mExtention.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (mExtention != null) {
                mExtention.openFileChooser(uploadMsg);
            }
        }

        /**
         * Returning true marks the message as handled after it is logged with its line and source.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {

            Log.v(KBOWebView.this.TAG, cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            return true;
        }
    }

    public class CustomWebClient extends WebViewClient {

        /**
         * The checks run in order, the KCPHelper first and then the loading interface, and the
         * first one to return true stops the load; otherwise the default decision applies.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.v(KBOWebView.this.TAG, "request : " + url + " ==> " + view);

            if (mKCPHelper != null) {
                boolean isKCP = mKCPHelper.shouldOverrideUrlLoading(view, url);
                if (isKCP)
                    return true;
            }

            if (mLoadingInterface != null) {
                boolean result = mLoadingInterface.onShouldLoading(url);
                if (result)
                    return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }


        /**
         * Sets the flag, shows the bar and notifies the interface before any page content arrives.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.v(KBOWebView.this.TAG, "load_start : " + url + " ==> " + view);

            loading = true;

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }

            if (mLoadingInterface != null) {
                mLoadingInterface.onStartLoading(url);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (mProgress != null) {
                mProgress.setVisibility(View.INVISIBLE);
            }

            if (mLoadingInterface != null) {
                mLoadingInterface.onEndLoading(url);
            }

            // Clearing here, once the new page is the current entry, drops every entry before it;
            // the flag is reset so the clear happens once per request.
            if (requestedClearHistory) {
                requestedClearHistory = false;
                view.clearHistory();
            }

            loading = false;
            // Flushes cookies set during the load to persistent storage.
            CookieSyncManager.getInstance().sync();
            super.onPageFinished(view, url);
        }

        /**
         * super is not called, so the dialog decides: its Cancel button and its cancel listener
         * both call handler.cancel. The four primary errors listed share one message, and any
         * other code keeps the general message set first.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            String errMsg = "보안 인증서에 오류가 있습니다.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    errMsg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.";
                    break;
                case SslError.SSL_EXPIRED:
                    errMsg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    errMsg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    errMsg = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.";
                    break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(errMsg);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * onShouldLoading returns true when the listener has handled the URL itself and the view
     * should not load it.
     */
    public interface UrlLoadingInterface {
        void onStartLoading(String url);

        void onEndLoading(String url);

        boolean onShouldLoading(String url);
    }

    /**
     * Fires on a release within 80 pixels of the matching press.
     */
    public interface TouchInterface {
        void onClicked();
    }

    /**
     * Receives file chooser requests and each new popup child right after it is added to the view.
     */
    public interface ExtentionInterface {
        void openFileChooser(ValueCallback<Uri> uploadMsg);

        void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void createdPopupWebView(WebView view);
    }
}
