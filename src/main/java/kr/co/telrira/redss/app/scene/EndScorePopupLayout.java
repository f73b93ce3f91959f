/*
 * Shows one finished game's score from a push payload as a popup view, with an ad banner in a
 * container beside the score list. The constructor inflates the layout, creates the ad SDK and
 * posts the banner setup. Attaching to a window reads the push parameters through the helper,
 * builds the score row and logs a page view. Each layout change rescales the score list to the ad
 * container's height. The close button, the back key, the row click and any caught error all end
 * by calling the popup-closed callback, so pushHelper and gcmPopup must be set, as createLayout
 * does, before the view is attached.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.adserver.AdCallback;
import com.lanrerex.adserver.AdSDK;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.gcm.GcmPopupService;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.PushActionHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

public class EndScorePopupLayout extends FrameLayout {
	LinearLayout mainLayout;
	
	FrameLayout ad_iv;
	
	LinearLayout scorelist_ll;
	
	/**
	 * Read in onAttachedToWindow, so it must be assigned before attach or that call fails.
	 */
	PushActionHelper pushHelper;
	/**
	 * Every close path, including the error handlers, goes through this callback.
	 */
	GcmPopupService.OnClosedGcmPopup gcmPopup;
	
	Context context;
	
	Bitmap backImage;
	
	String action;
	String pageCode;
	
	private Bundle extras;

	/**
	 * Counts a touch only when the pressed pixel of the view's drawing cache is not transparent,
	 * so taps on see-through areas fall through. Any exception, including a missing cache or a
	 * null action, is printed and still closes the popup.
	 */
	private final View.OnTouchListener changeColorListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			boolean touched = false;
			final int action = ev.getAction();
			try {
				if (action == MotionEvent.ACTION_DOWN) {
					
					Bitmap finalView = Bitmap.createBitmap(view.getDrawingCache());
					int pixel = finalView.getPixel((int) ev.getX(), (int) ev.getY());
					if (pixel != Color.TRANSPARENT) {
						// The action "no" only records a hit and closes; any other value is opened
						// as a URI in a new task.
						if ( EndScorePopupLayout.this.action.equals("no") ) {
							if( EndScorePopupLayout.this.pageCode != null && EndScorePopupLayout.this.pageCode.length() > 0 ){
								KBONetwork.nonBlockNetwork().stats_pagehit(Utils.Unique.getDeviceId(EndScorePopupLayout.this.getContext()), EndScorePopupLayout.this.pageCode);
							}
							EndScorePopupLayout.this.gcmPopup.onClosedGcmPopup();
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(EndScorePopupLayout.this.action));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							EndScorePopupLayout.this.getContext().startActivity(intent);
							
							if( EndScorePopupLayout.this.pageCode != null && EndScorePopupLayout.this.pageCode.length() > 0 ){
								KBONetwork.nonBlockNetwork().stats_pagehit(Utils.Unique.getDeviceId(EndScorePopupLayout.this.getContext()), EndScorePopupLayout.this.pageCode);
							}
							EndScorePopupLayout.this.gcmPopup.onClosedGcmPopup();
						}
						touched = true;
					}
				}
			} catch( Exception exc ){
				exc.printStackTrace();
				EndScorePopupLayout.this.gcmPopup.onClosedGcmPopup();
			}
			// Consumes only an ACTION_DOWN that landed on an opaque pixel; other events pass on.
			return touched;
		}
	};
	AdSDK adSDK;
	AdCallback adCallback;

	/**
	 * Must run before setPopup, because the posted banner runnable uses both adSDK and adCallback.
	 */
	private void initSDK() {
		Log.d("광고고", "initSDK: SDK 초기화");
		adSDK = new AdSDK();

		adCallback = new AdCallback() {
			@Override
			public void adsCallback(String state, String errorMsg, View webView) {
				// Only logs the outcome; "clickda" is ignored, and any state other than the three
				// named ones is logged as a call error.
				if ("dastateok".equals(state)) { // 광고 획득 성공

					Log.e("TAG", "스코어: 성공");
				} else if ("clickda".equals(state)) {
				} else if ("empty".equals(state)) {
					Log.e("TAG", "스코어: SDK 광고 없습니다");
				} else {
					Log.e("TAG", "스코어: SDK 호출오류");
				}
			}
		};
	}
	/**
	 * The constructor already ran its setup, so helper and callback are wired in afterwards; the
	 * close listener reads gcmPopup when clicked, so the late assignment still reaches it.
	 */
	public static EndScorePopupLayout createLayout(Context context, PushActionHelper helper, Bitmap backImage, GcmPopupService.OnClosedGcmPopup gcmPopup){
		
		EndScorePopupLayout v = new EndScorePopupLayout(context);
		v.pushHelper = helper;
		v.gcmPopup = gcmPopup;
	
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(p);
		return v;
	}
	
	public EndScorePopupLayout(Context context) {
		super(context);
		this.context = context;
		
		mainLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_end_score_popup, null);
		addView(mainLayout);
		this.initSDK();
		
		scorelist_ll = (LinearLayout)mainLayout.findViewById(R.id.scorelist_ll);
		ad_iv = (FrameLayout)mainLayout.findViewById(R.id.ad_iv);
		// The banner setup is posted, so the ad container's size is read after layout rather than
		// here.
		this.setPopup();
		
		mainLayout.findViewById(R.id.close_ib).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gcmPopup.onClosedGcmPopup();
			}
		});
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		this.setFocusableInTouchMode(true);
		// Returns false, so this listener never consumes a touch.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}});
		// Extras are stored first because the row's fallback click passes them to the launched
		// activity.
		extras = pushHelper.getExtras();
		setData(pushHelper.getPushParam());
		// pageCode comes from setData; if the push parameter was null it keeps its earlier value.
		KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getContext()), pageCode);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The work runs only when the bounds change. Scaling divides by the list's layout width
		// and height, so both are treated as fixed pixel sizes, and a parent that does not give
		// RelativeLayout params makes the cast throw and close the popup.
		if( changed ){
			try{
			DisplayMetrics metrics = new DisplayMetrics();
			float density = getResources().getDisplayMetrics().density;
			
			float ratio = ad_iv.getHeight();
			RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams)scorelist_ll.getLayoutParams();
			
			// The list's width-to-height ratio is kept: with an ad height of 300 and list params
			// of 600 by 200, ratio2 is 3, height becomes 100, ratio becomes 0.5, and the width
			// becomes 300.
			float ratio2 = (float)listLayoutParams.width / listLayoutParams.height;
			float height = ratio / ratio2;
			
			ratio = ratio/ listLayoutParams.width;
			
			listLayoutParams.width = (int)(listLayoutParams.width * ratio);
			listLayoutParams.height = (int)height;
			// The list's top margin and every row's sizes, margins and text use the same ratio, so
			// the layout keeps its proportions.
			listLayoutParams.topMargin *= ratio;
			scorelist_ll.setLayoutParams(listLayoutParams);
			
			for (int i = 0; i < scorelist_ll.getChildCount(); i++) {
				LinearLayout score_ll = (LinearLayout) scorelist_ll.getChildAt(i);
				LinearLayout.LayoutParams scoreLayoutParams = (LinearLayout.LayoutParams)score_ll.getLayoutParams();
				scoreLayoutParams.width *= ratio;
				scoreLayoutParams.height *= ratio;
				if (i == 0) { // top margin
					// The first row gets 8 divided by density added before scaling; at density 2
					// that adds 4 before the multiply.
					scoreLayoutParams.topMargin = (int) ((scoreLayoutParams.topMargin + ((float) 8 / density)) * ratio);
				} else {
					scoreLayoutParams.topMargin *= ratio;
				}
				scoreLayoutParams.bottomMargin *= ratio;
				score_ll.setLayoutParams(scoreLayoutParams);
				
				TextView h = (TextView)score_ll.findViewById(R.id.hteam_tv);
				TextView v = (TextView)score_ll.findViewById(R.id.vteam_tv);
				TextView vs_tv = (TextView)score_ll.findViewById(R.id.vs_tv);
				TextView cancel_tv = (TextView)score_ll.findViewById(R.id.cancel_tv);
				resizeTextView(h,ratio);
				resizeTextView(v,ratio);
				resizeTextView(vs_tv,ratio);
				resizeTextView(cancel_tv,ratio);
				
				TextView vs = (TextView)score_ll.findViewById(R.id.vscore_tv);
				TextView hs = (TextView)score_ll.findViewById(R.id.hscore_tv);
				int vswidth = vs.getLayoutParams().width;
				int hswidth = hs.getLayoutParams().width;
				// The wider of the two score columns sets both widths, so the scores stay aligned.
				if(vswidth != hswidth){
					if(vswidth > hswidth){
						hs.getLayoutParams().width=vswidth;
					} else {
						vs.getLayoutParams().width=hswidth;
					}
				}
			}
			}catch(Exception e){
				e.printStackTrace();
				gcmPopup.onClosedGcmPopup();
			}
		
		}
	}
	
	/**
	 * Multiplies the current pixel text size by the factor, then sets the view width to the
	 * rounded measured width of its text in the new size; 40px text with factor 0.5 becomes 20px.
	 */
	private void resizeTextView(TextView textView, float newSize) {
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize * textView.getTextSize());
	    
	    Paint textPaint = textView.getPaint();
	    String text = textView.getText().toString();
	    int width = Math.round(textPaint.measureText(text));
	    
	    ViewGroup.LayoutParams params = textView.getLayoutParams();
	    params.width = width;
	    textView.setLayoutParams(params);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up back event close the popup and are consumed.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			gcmPopup.onClosedGcmPopup();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void setData(PushActionHelper.PushParam param){
		// A null parameter leaves the list, action and pageCode untouched.
		if(param != null){
			// Existing rows are cleared, so the list always holds exactly one row after this.
			scorelist_ll.removeAllViews();
			LayoutInflater infalter = LayoutInflater.from(getContext());
			View v = infalter.inflate(R.layout.listitem_end_score, scorelist_ll, false);
			final TextView vTeam_tv = (TextView)v.findViewById(R.id.vteam_tv);
			final TextView hTeam_tv = (TextView)v.findViewById(R.id.hteam_tv);
			final TextView vScore_tv = (TextView)v.findViewById(R.id.vscore_tv);
			final TextView hScore_tv = (TextView)v.findViewById(R.id.hscore_tv);
			final ImageView vLogo_iv = (ImageView)v.findViewById(R.id.vlogo_iv);
			final ImageView hLogo_iv = (ImageView)v.findViewById(R.id.hlogo_iv);
			final TextView vs_tv = (TextView)v.findViewById(R.id.vs_tv);
			final LinearLayout status_c = (LinearLayout)v.findViewById(R.id.status_c_ll);
			final LinearLayout status_e = (LinearLayout)v.findViewById(R.id.status_e_ll);
			// The logo value is parsed as an integer index into the club logo set; the name and
			// score are filled only when a logo is given.
			if(param.alogo != null && param.alogo.length() != 0){
				vLogo_iv.setImageDrawable(KBOHelper.getClubLogos(getContext()).getDrawable(Integer.parseInt(param.alogo)));
				vTeam_tv.setText(param.aname);
				vScore_tv.setText(param.ascore);
			} 
			if(param.hlogo != null && param.hlogo.length() != 0){
				hLogo_iv.setImageDrawable(KBOHelper.getClubLogos(getContext()).getDrawable(Integer.parseInt(param.hlogo)));
				hTeam_tv.setText(param.hname);
				hScore_tv.setText(param.hscore);	
			}
				// A cancel value of "1" shows the cancelled status block; anything else, including
				// null, shows the ended block.
				if ("1".equals(param.cancel)) {
					status_c.setVisibility(View.VISIBLE);
				} else {
					status_e.setVisibility(View.VISIBLE);
				}
			scorelist_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses action2, while the touch listener uses action: "no" closes, an http
					// prefix opens the browser, and anything else restarts the app's intro screen
					// with the push extras and run_from_gcm set.
					if (param.action2.equals("no")) {
						if( pageCode != null && pageCode.length() > 0 ){
							KBONetwork.nonBlockNetwork().stats_pagehit(Utils.Unique.getDeviceId(getContext()), pageCode);
						}
						gcmPopup.onClosedGcmPopup();
					} else if (param.action2.startsWith("http")){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param.action2));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						getContext().startActivity(intent);
						
						if( pageCode != null && pageCode.length() > 0 ){
							KBONetwork.nonBlockNetwork().stats_pagehit(Utils.Unique.getDeviceId(getContext()), pageCode);
						}
						gcmPopup.onClosedGcmPopup();
					} else {
						Intent intent = new Intent(v.getContext(), IntroActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("run_from_gcm", true);
						intent.putExtras(extras);
						getContext().startActivity(intent);
						gcmPopup.onClosedGcmPopup();
					}
					
				}
			});
			scorelist_ll.addView(v);
			// Stored for the touch listener and for page statistics.
			this.action = param.action;
			this.pageCode = param.pgcode;
		}
	}
	private void setPopup() {
		Log.d("광고", "setupBanner: 배너 세팅 시작");

		// Posted so the container has its measured width and height before the banner is sized to
		// it.
		ad_iv.post(new Runnable() {
			public void run() {
				String slotId = "YOUR_AD_SLOT_ID";	// 슬롯번호
				int ctWidth = ad_iv.getWidth();			// 컨테이너 넓이
				int ctHeight = ad_iv.getHeight();		// 컨테이너 높이

				WebView daWebView = adSDK.setUpBannerAd(getContext().getApplicationContext(),
						ctWidth, ctHeight, slotId, adCallback, ad_iv, false);
				// The banner WebView is placed inside the same container whose size it was given.
				ad_iv.addView(daWebView);
			}
		});
	}
	
}
