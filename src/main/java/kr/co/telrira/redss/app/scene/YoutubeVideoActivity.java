/*
 * Shows one YouTube video through its embed page in a WebView, optionally after a video ad.
 * onCreate checks the id, sends view statistics, then either starts the ad player in the ad frame
 * or loads the video directly. Every path that ends the ad leads to playVideo, which hides the ad
 * frame and loads the embed url only once. The WebView follows the activity's pause, resume and
 * destroy.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.utils.AdConstants;
import com.lanrerex.adserver.video.AdVideoPlayer;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

/**
 * Plays the YouTube video "youtubeid" in a WebView. With adtype "adrra_ad" the video ad of
 * AdVideoPlayer plays first, and the video starts when it is skipped, completes or cannot load.
 */
public class YoutubeVideoActivity extends Activity {

	public static final String EMBED_URL = "https://www.youtube.com/embed/";

	WebView mWebView;
	FrameLayout mAdLayout;
	AdVideoPlayer mAdVideoPlayer;

	private String mYoutubeId;
	/**
	 * Set by the first playVideo call. The ad callback and the ad-failure fallback can both reach
	 * playVideo, and later calls return at once.
	 */
	private boolean mVideoStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_video);

		mWebView = (WebView) findViewById(R.id.video_wv);
		mAdLayout = (FrameLayout) findViewById(R.id.ad_fl);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Lets the embed page start playing on its own, as the url asks for autoplay.
		settings.setMediaPlaybackRequiresUserGesture(false);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());

		mYoutubeId = getIntent().getStringExtra(C.Extra.YOUTUBE_ID);
		// A missing or empty id ends the activity before any statistics or ad request is sent.
		if (mYoutubeId == null || mYoutubeId.length() == 0) {
			Utils.toast(this, "영상 재생을 실패했습니다. 잠시 후 다시 시도해주세요.");
			finish();
			return;
		}

		KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), C.PageCode.YouTubeAd);
		// The idx of a highlight counts a view on the server.
		String idx = getIntent().getStringExtra(C.Extra.IDX);
		if (idx != null && idx.length() > 0) {
			KBONetwork.nonBlockNetwork().highlight(idx);
		}

		if (C.Extra.ADRRA_AD.equals(getIntent().getStringExtra(C.Extra.AD_TYPE))) {
			playAd();
		} else {
			playVideo();
		}
	}

	private void playAd() {
		mAdVideoPlayer = new AdVideoPlayer(this, C.PageCode.YouTubeAd, new AdCallback() {
			@Override
			public void adsCallback(String event, String url, View container) {
				if (AdConstants.Event.SKIP.equals(event) || AdConstants.Event.COMPLETE.equals(event)) {
					playVideo();
				} else if (AdConstants.Event.CLICK.equals(event)) {
					// Only urls starting with "http" are opened in a browser. Other click targets
					// are ignored.
					if (url != null && url.startsWith("http")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}
			}
		}, mAdLayout);

		try {
			View adView = mAdVideoPlayer.getVideoView();
			mAdLayout.addView(adView);
			mAdLayout.setVisibility(View.VISIBLE);
			mAdVideoPlayer.playVideo();
		} catch (Exception e) {
			// No ad (server unreachable or no VAST document): the video plays at once.
			e.printStackTrace();
			playVideo();
		}
	}

	private void playVideo() {
		if (mVideoStarted) {
			return;
		}
		mVideoStarted = true;
		// The ad view is dropped and the frame hidden so the WebView takes the screen.
		mAdLayout.removeAllViews();
		mAdLayout.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(EMBED_URL + mYoutubeId + "?autoplay=1");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity tears down, which stops any playback still
		// running.
		mWebView.destroy();
		super.onDestroy();
	}
}
