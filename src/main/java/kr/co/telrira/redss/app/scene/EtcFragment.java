/*
 * Builds the extra-menu screen: it inflates a list of menu rows, sends every row's click to one
 * handler that opens the matching activity, and shows the member photo or a default icon depending
 * on login state. Two banner strips read their adverts from AdvertiseManager by key, and the first
 * advert of each list gets a view stat when the banners are set up. A page view is sent whenever
 * the fragment resumes while marked visible, or is marked visible. onCreateView must bind the view
 * fields before setInfo and initBanner run, because both use them.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.BannerAdapter;
import kr.co.telrira.redss.app.core.KBOFragment;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.custom.JKBannerLayout;
import kr.co.telrira.redss.app.data.AdvertiseData;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;

/**
 * Serves as the click listener for every menu row; the top-menu callback is left empty.
 */
public class EtcFragment extends KBOFragment implements MainActivity.OnTopMenuListener, View.OnClickListener{
	/**
	 * Null until onCreateView runs, which is why onResume checks it before calling setInfo.
	 */
	ImageView myprofile_iv;
	JKBannerLayout etc_topbanner;
	JKBannerLayout etc_botbanner;
	/**
	 * Starts true and is cleared the first time setUserVisibleHint reports the page as visible.
	 */
	boolean viewFirst = true;

	/**
	 * Set to true by loadFirstPage.
	 */
	private boolean mLoadedFirstPage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_etc, container, false);
		v.findViewById(R.id.notice_rl).setOnClickListener(this);
		v.findViewById(R.id.event_rl).setOnClickListener(this);
		v.findViewById(R.id.setting_rl).setOnClickListener(this);
		v.findViewById(R.id.cooperate_rl).setOnClickListener(this);
		v.findViewById(R.id.mykbo_rl).setOnClickListener(this);
		v.findViewById(R.id.club_rl).setOnClickListener(this);
		v.findViewById(R.id.customer_rl).setOnClickListener(this);
		
		// These fields must be assigned here, before setInfo and initBanner below use them.
		myprofile_iv = (ImageView) v.findViewById(R.id.temp_for_rl25);
		etc_topbanner = (JKBannerLayout) v.findViewById(R.id.etc_topbanner);
		etc_botbanner = (JKBannerLayout) v.findViewById(R.id.etc_botbanner);
		
		setInfo();
		initBanner();
		
		// Runs after initBanner, so each layout already has its banner interface installed.
		etc_topbanner.updateBanner();
		etc_botbanner.updateBanner();
		
		// 웹진 연결 오픈 시 
		if(KBOApplication.isShow_webzine()){
			v.findViewById(R.id.temp_for_rl2).setVisibility(View.VISIBLE);
			v.findViewById(R.id.temp_for_tv2).setVisibility(View.VISIBLE);	
		}
		
		return v;
	}

	/**
	 * Needs myprofile_iv, so it is safe to call only after onCreateView.
	 */
	public void loadFirstPage() {
		setInfo();
		mLoadedFirstPage = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resumed page that is not marked visible skips the profile refresh, banner rolling and
		// page-view logging.
		if (getUserVisibleHint()) {
			if (myprofile_iv != null) {
				setInfo();
			}
			
			// Both banners are bound together in onCreateView, so the top banner being non-null
			// stands for both.
			if(etc_topbanner != null){
				etc_topbanner.startBannerRolling();
				etc_botbanner.startBannerRolling();
			}
			KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00003");
		}
	}
		
	/**
	 * Sends the same page code as onResume each time the page becomes visible.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if(isVisibleToUser) {
	    	KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00003");
	    }
	    if(isVisibleToUser && viewFirst) {
	    	viewFirst = false;
	    }
	}

	@Override
	public void onUpdateTopMenu(ViewGroup menu, JKActionMenu actionMenu) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		// A logged-out user is sent to LoginActivity instead of the My KBO popup.
		case R.id.mykbo_rl:
		{
			Intent intent = null;	
			if (UserInformation.getInstance().isLogin() == false) {
				// 로그인 창으로
				intent = new Intent(getActivity(), LoginActivity.class);
			} else {
				intent = new Intent(getActivity(), MykboPopupActivity.class);
			}
			startActivity(intent);
		}
			break;
		case R.id.notice_rl:
		{
			Intent i = new Intent(getActivity(), WebActivity.class);
			// Opens WebActivity with a URL and a title, then logs a page code specific to this
			// row.
			i.putExtra("web_url", "https://api.sample.example/notice/notice_list.php?idx=&popup=no");
			i.putExtra("top_title",getResources().getText(R.string.etcmenu_notice));
			startActivity(i);
			KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00010");
		}
			break;
		case R.id.event_rl:
		{
			Intent i = new Intent(getActivity(), WebActivity.class);
			i.putExtra("web_url", "https://api.sample.example/notice/event_list.php?flag=1&popup=no");
			i.putExtra("top_title",getResources().getText(R.string.etcmenu_event));
			startActivity(i);
			KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00011");
		}
			break;
		case R.id.club_rl:
		{
			Intent intent = new Intent(getActivity(), ClubPopupActivity.class);
			startActivity(intent);
		} 
			break;
		case R.id.setting_rl:
		{
			// Fetches the push settings before opening the settings screen. On success, each of
			// the four flags is true only if its field equals "y" in any case, so "Y" gives true
			// and "n" gives false. On an exception the flags are left untouched, but
			// SettingActivity still opens, with SINGLE_TOP so a copy already on top is reused.
			KBONetwork_old.blockNetwork(getActivity()).getPushSetting(Utils.Unique.getDeviceId(getActivity()), new KBOHttpResponseHandler_old(true) {
				@Override
				public void onResult(int statusCode, Throwable error, boolean isException) {
					KBOApplication app = (KBOApplication) getActivity().getApplication();
					if (isException == false) {
						JSONObject data = getResult().optJSONObject("data");
						app.setmApp_push_recv(JKJSONExtension.optString(data, "app_push_recv_yn").equalsIgnoreCase("y"));
						app.setmTeam_push_recv(JKJSONExtension.optString(data, "team_push_recv_yn").equalsIgnoreCase("y"));
						app.setmFanzone_push_recv(JKJSONExtension.optString(data, "community_push_recv_yn").equalsIgnoreCase("y"));
						app.setmMessage_push_recv(JKJSONExtension.optString(data, "message_push_recv_yn").equalsIgnoreCase("y"));						
					}
					Intent i = new Intent(getActivity(), SettingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
				}
			});
		}
			break;
		case R.id.cooperate_rl:
		{
			Intent i = new Intent(getActivity(), CooperatePopupActivity.class);
			startActivity(i);
			
		}
			break;
		case R.id.customer_rl:
		{
			Intent i = new Intent(getActivity(), CustomerPopupActivity.class);
			startActivity(i);
		}
			break;
		// This row is not given the click listener in onCreateView.
		case R.id.webzine_rl:
		{
			Intent i = new Intent(getActivity(), WebzinePopupActivity.class);
			startActivity(i);
		}
			break;
		}
	}
	
	/**
	 * Logged-in users get their member image, with the no-image drawable as the placeholder;
	 * everyone else gets the default icon.
	 */
	public void setInfo(){
		UserInformation mUserInformation = UserInformation.getInstance();		
		if(mUserInformation.isLogin() == true){
			MemberData memberData = UserInformation.getInstance().convertMemberData();
			AUILHelper.displayMemberImage(memberData, myprofile_iv, R.drawable.member_noimg, ".200");			
		}else{
			myprofile_iv.setImageResource(R.drawable.moremenu_mykbo);
		}
	}

	/**
	 * Each interface looks up the banner list again on every call, so the adapter and the count
	 * always match the manager's current list for that key.
	 */
	public void initBanner() {
		etc_topbanner.setBannerInterface(new JKBannerLayout.OnBannerInterface() {
				@Override
				public FragmentPagerAdapter getPagerAdapter() {
					ArrayList<AdvertiseData> banners = AdvertiseManager.getInstance().getBanners("etc-top");
					return new BannerAdapter(getActivity().getSupportFragmentManager(), banners);
				}
				
				@Override
				public int getBannerCount() {
					ArrayList<AdvertiseData> banners = AdvertiseManager.getInstance().getBanners("etc-top");
					return banners.size();
				}
			});
		
		etc_botbanner.setBannerInterface(new JKBannerLayout.OnBannerInterface() {
				@Override
				public FragmentPagerAdapter getPagerAdapter() {
					ArrayList<AdvertiseData> banners = AdvertiseManager.getInstance().getBanners("etc-bot");
					return new BannerAdapter(getActivity().getSupportFragmentManager(), banners);
				}
				
				@Override
				public int getBannerCount() {
					ArrayList<AdvertiseData> banners = AdvertiseManager.getInstance().getBanners("etc-bot");
					return banners.size();
				}
			});
		
		// 첫 배너 노출 기록
		ArrayList<AdvertiseData> top = AdvertiseManager.getInstance().getBanners("etc-top");
		// The first advert is the one shown first, so its view is counted here; an empty list
		// records nothing.
		if (top.size() > 0) {
			AdvertiseData data = top.get(0);
			data.updateViewStats(getActivity());
		}
		
		// Reuses the variable to do the same for the bottom list.
		top = AdvertiseManager.getInstance().getBanners("etc-bot");
		if (top.size() > 0) {
			AdvertiseData data = top.get(0);
			data.updateViewStats(getActivity());
		}
	}
}
