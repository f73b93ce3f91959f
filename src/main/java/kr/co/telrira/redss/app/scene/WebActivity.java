package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;
import kr.co.telrira.redss.app.core.KBOWebFragment;
import kr.co.telrira.redss.app.core.KBOWebView;
import kr.co.telrira.redss.app.core.VideoEnabledWebChromeClient;

/**
 * In-app web page: loads "web_url" into a KBOWebFragment placed in @id/web_fragment_fl and shows
 * "top_title" in the popup header. Back goes back in the page history first, then closes.
 * Subclasses give their own layout through getLayoutResID(); it must hold web_fragment_fl.
 */
public class WebActivity extends KBOFragmentActivity implements KBOWebView.UrlLoadingInterface {

	public KBOWebFragment mWebFragment;
	public KBOWebView mWebView;
	public String mTopTitle;

	public int getLayoutResID() {
		return R.layout.activity_web;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResID());

		CharSequence title = getIntent().getCharSequenceExtra("top_title");
		mTopTitle = title == null ? null : title.toString();

		// The fragment is attached at once, so mWebView is ready when a subclass's onCreate goes on.
		FragmentManager fm = getSupportFragmentManager();
		mWebFragment = (KBOWebFragment) fm.findFragmentById(R.id.web_fragment_fl);
		if (mWebFragment == null) {
			mWebFragment = new KBOWebFragment();
			fm.beginTransaction().add(R.id.web_fragment_fl, mWebFragment).commit();
			fm.executePendingTransactions();
		}
		mWebView = mWebFragment.mWebView;
		mWebView.setUrlLoadingInterface(this);

		TextView title_tv = (TextView) findViewById(R.id.popup_title_tv);
		if (title_tv != null && mTopTitle != null) {
			title_tv.setText(mTopTitle);
		}

		View close = findViewById(R.id.popup_close_ib);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Loaded after the subclass's onCreate, so its bridges and helpers are in place first.
		String url = getIntent().getStringExtra("web_url");
		if (url != null && url.length() > 0) {
			mWebView.loadUrl(url);
		}
	}

	public void setTopTitle(String title) {
		mTopTitle = title;
		TextView title_tv = (TextView) findViewById(R.id.popup_title_tv);
		if (title_tv != null) {
			title_tv.setText(title);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null) {
			WebChromeClient client = mWebView.getWebChromeClient();
			if (client instanceof VideoEnabledWebChromeClient && ((VideoEnabledWebChromeClient) client).onBackPressed()) {
				return;
			}
			if (mWebFragment.enableGoBack()) {
				mWebView.goBack();
				return;
			}
		}
		super.onBackPressed();
	}


	/***********************
	 *
	 * 	Implements : UrlLoadingInterface (KBOWebView)
	 *
	 ***********************/

	@Override
	public boolean onShouldLoading(String url) {
		return false;
	}

	@Override
	public void onStartLoading(String url) {
	}

	@Override
	public void onEndLoading(String url) {
	}
}
