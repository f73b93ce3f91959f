/*
 * Shows the shop main page in the fragment's web view. The page loads once, and only when the
 * fragment is visible to the user: either at `onActivityCreated` or later through
 * `setUserVisibleHint`. A page-view statistic is sent on resume and each time the fragment becomes
 * visible. The top-bar search button and the quick-menu buttons open separate web activities.
 * Whether a link may load is left to `KBOHelper.checkKBOUrl`.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOWebFragment;
import kr.co.telrira.redss.app.core.KBOWebView;
import kr.co.telrira.redss.app.core.VideoEnabledWebChromeClient;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.helper.KBOIntentHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

public class MarketWebFragment extends KBOWebFragment 
	implements MainActivity.OnTopMenuListener, KBOWebView.UrlLoadingInterface, View.OnClickListener {

	private JKActionMenu mActionMenu;
	/**
	 * Guards against loading the first page more than once as visibility toggles.
	 */
	private boolean	mLoadedFirstPage = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// load first page
		if (getUserVisibleHint() == true)
			loadFirstPage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Counted only while visible, so a fragment resumed off-screen does not log a page view.
		if (getUserVisibleHint() == true) {
			KBONetwork.nonBlockNetwork().stats_pageview(
					Utils.Unique.getDeviceId(getActivity()),
					"kbo_apppage_00002");
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// The hint can arrive before the view exists, and then `mWebView` is still null. In that
		// case loading is left to `onActivityCreated`.
		if (mWebView != null && isVisibleToUser) {
			
			// log
			KBONetwork.nonBlockNetwork().stats_pageview(
					Utils.Unique.getDeviceId(getActivity()),
					"kbo_apppage_00002");
			
			// load page if not loaded
			if (mLoadedFirstPage == false)
			{
				loadFirstPage();
			}
		}
	}
	
	@Override
	public boolean enableGoBack() {
		// Reports true only while a video is playing fullscreen in the web view.
		if (mWebView != null) {
			WebChromeClient client = mWebView.getWebChromeClient();
			if (client instanceof VideoEnabledWebChromeClient) {
				VideoEnabledWebChromeClient enable = (VideoEnabledWebChromeClient) client;
				if (enable.isVideoFullscreen()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void loadFirstPage() {
		String url = "https://m.store.example/app/shop_main.do";
		
		// 버전
		String currentVersion = Utils.AppInfo.getAppVersion(getActivity(), true);
		// Appends the app version as the `appv` query parameter.
		url += "?appv=" + currentVersion;
		
		mWebView.loadUrl(url);
		mLoadedFirstPage = true;
		// From here on, link handling goes through `onShouldLoading` below.
		mWebView.setUrlLoadingInterface(this);
	}
	

	/***********************
	 * 
	 * 	Implements : OnClickListener (TopMenu)
	 * 
	 ***********************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_search_ib:
			// 상품검색
			KBOIntentHelper.showKBOWebActivity(
					this,
					"https://m.store.example/app/shopProductSearch.do",
					"상품검색");
			break;
		case R.id.quick_mypage_ib:
			// 마이페이지
			mActionMenu.hideMenu();
			KBOIntentHelper.showKBOWebActivity(
					this,
					"https://m.store.example/app/mypageMain.do?app=y",
					"마이페이지");
			break;
		case R.id.quick_basket_ib:
			// 장바구니
			mActionMenu.hideMenu();
			KBOIntentHelper.showKBOWebActivity(
					this,
					"https://m.store.example/app/shopBasket.do?app=y",
					"장바구니");
			break;
		case R.id.quick_delivery_ib:
			// 주문/배송조회
			mActionMenu.hideMenu();
			KBOIntentHelper.showKBOWebActivity(
					this,
					"https://m.store.example/app/mypageOrderDelivery.do?app=y",
					"주문/배송조회");
			break;
		}
	}
	
	
	/***********************
	 * 
	 * 	Implements : UrlLoadingInterface (KBOWebView)
	 * 
	 ***********************/
	
	@Override
	public boolean onShouldLoading(String url) {
		// Delegates the decision on each link to the helper, passing the hosting activity.
		return KBOHelper.checkKBOUrl(getActivity(), true, url);
	}

	@Override
	public void onStartLoading(String url) {
		
	}

	@Override
	public void onEndLoading(String url) {
		
	}
	
	
	/***********************
	 * 
	 * 	Implements : OnTopMenuListener (MainActivity)
	 * 
	 ***********************/

	@Override
	public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu) {
		// The menu layout must be set before its buttons can be found through `findViewById`.
		actionMenu.setMenuLayout(R.layout.inflate_actionmenu);
		
		mActionMenu = actionMenu;
		
		layout.findViewById(R.id.top_search_ib).setOnClickListener(this);	

		mActionMenu.findViewById(R.id.quick_mypage_ib).setOnClickListener(this);
		mActionMenu.findViewById(R.id.quick_basket_ib).setOnClickListener(this);
		mActionMenu.findViewById(R.id.quick_delivery_ib).setOnClickListener(this);
	}
	
}
