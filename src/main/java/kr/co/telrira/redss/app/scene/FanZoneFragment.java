/*
 * Builds a fan-community screen with a grid of club logos and three post lists (best, notice,
 * stadium) filled from one network request. onCreateView inflates the layout, wires the "more"
 * buttons and builds the logo grid. Articles load the first time the fragment is both visible and
 * has its view, from onResume or setUserVisibleHint, with viewFirst keeping that to one load. Both
 * of those methods also send a page-view stat. Tapping a "more" button or a logo opens
 * FanZoneListPopupActivity with a board code, and tapping a post opens FanZoneDetailPopupActivity
 * with the post number and its board code.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOFragment;
import kr.co.telrira.redss.app.custom.JKActionMenu;
import kr.co.telrira.redss.app.data.PostData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.MARKETNetwork;
import kr.co.telrira.redss.app.util.Utils;

public class FanZoneFragment extends KBOFragment implements  MainActivity.OnTopMenuListener, View.OnClickListener {
	Intent intent;
	/**
	 * These views are assigned in onCreateView, so clublogo_ll is null until then, and
	 * setUserVisibleHint uses that to tell whether the view exists yet.
	 */
	LinearLayout clublogo_ll, kbobest_ll, kbonoti_ll, fanzon_stadium_ll, fanzon_free_ll;
	ArrayList<LinearLayout> clublogoItems  = new ArrayList<LinearLayout>();
	ImageView fanzon_club_arrow;
	private TypedArray mClubLogos;
	private ArrayList<PostData> mBestDatas, mNoticeDatas, mFreeDatas, mStadiumDatas;
	/**
	 * Stays true until loadArticles is first triggered by onResume or setUserVisibleHint, so the
	 * two callbacks together start at most one load.
	 */
	boolean viewFirst = true;
	private boolean mLoadedFirstPage = false;
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.fragment_fan_zone, container, false);
		
		view.findViewById(R.id.fanzon_club_more).setOnClickListener(this);
		view.findViewById(R.id.fanzon_pop_more).setOnClickListener(this);
		view.findViewById(R.id.fanzon_kbo_more).setOnClickListener(this);
		view.findViewById(R.id.fanzon_free_more).setOnClickListener(this);
		view.findViewById(R.id.fanzon_stadium_more).setOnClickListener(this);

		// createLogos reads drawables from this array by each team's mLogoIndex, so it must be set
		// before createLogos runs below.
		mClubLogos = KBOHelper.getClubLogos(getActivity());
		clublogo_ll = (LinearLayout) view.findViewById(R.id.clublogo_ll);
		kbobest_ll  = (LinearLayout) view.findViewById(R.id.fanzon_best);
		kbonoti_ll  = (LinearLayout) view.findViewById(R.id.fanzon_kbonoti);
		fanzon_free_ll= (LinearLayout) view.findViewById(R.id.fanzon_free_ll);
		fanzon_stadium_ll= (LinearLayout) view.findViewById(R.id.fanzon_stadium_ll);
		fanzon_club_arrow = (ImageView) view.findViewById(R.id.fanzon_club_arrow);
		createLogos();

		return view;	
	}

	/**
	 * Loads directly, without checking or clearing viewFirst, so a later visibility callback can
	 * still trigger its own load.
	 */
	public void loadFirstPage() {
		loadArticles();
		mLoadedFirstPage = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The stat is sent on every resume while visible, but articles load only on the first such
		// resume.
		if(getUserVisibleHint()) {
			KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00003");
		}
		if(getUserVisibleHint() && viewFirst) {
			loadArticles();
			viewFirst = false;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can arrive before onCreateView; while clublogo_ll is null, both the
		// stat and the load are left to onResume.
		if(clublogo_ll != null && isVisibleToUser) {
			KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(getActivity()), "kbo_apppage_00003");
		}
		 if (isVisibleToUser && viewFirst && clublogo_ll != null) {
			 loadArticles();
			 viewFirst = false;
		 }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanzon_club_more:
			// toggles the club logo grid between collapsed and expanded
			ViewGroup.LayoutParams params = clublogo_ll.getLayoutParams();
			// A height of 0 is the collapsed state; setLayoutParams below is needed so the new
			// height is applied to the layout.
			if(params.height==0){
				params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
				fanzon_club_arrow.setSelected(true);
				
			}else{
				params.height= 0;
				fanzon_club_arrow.setSelected(false);
			}
			clublogo_ll.setLayoutParams(params);
			break;
		case R.id.fanzon_pop_more:
			selectCommunity("hot");
			break;
		case R.id.fanzon_kbo_more:
			selectCommunity("KB");
			break;
		case R.id.fanzon_free_more:
			selectCommunity("FRE");
			break;
		case R.id.fanzon_stadium_more:
			selectCommunity("STD");
			break;	
		// Each filled logo item carries its team code as the tag set in createLogos, so that code
		// becomes the board code.
		case R.id.clublogo_rl:
			selectCommunity(v.getTag().toString());
			break;
		}
	}

	private void createLogos() {
		clublogo_ll.removeAllViews();
		clublogoItems.clear();
		TeamDataManager teamManager = TeamDataManager.getInstance();

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		int clubCount = teamManager.mTeams.size();
		// five logos per row
		int rowCount = clubCount / 5;
		rowCount += clubCount % 5 == 0 ? 0 : 1;
		for(int i=0; i<rowCount; i++) {
			
			LinearLayout row = new LinearLayout(getActivity());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(param);
			row.setOrientation(LinearLayout.HORIZONTAL);

			for(int j=0; j<5; j++) {
				int index = i * 5 + j;

				View item = inflater.inflate(R.layout.common_fanzone_item, row, false);
				// This local shadows the field of the same name, and the grid container is reached
				// through this.clublogo_ll further down.
				LinearLayout clublogo_ll = (LinearLayout)item.findViewById(R.id.clublogo_rl);
				if(index < clubCount) {
					final TeamDataManager.TeamData teamData = teamManager.mTeams.get(index);

					ImageView clublogo_iv = (ImageView)item.findViewById(R.id.clublogo_iv);
					TextView club_name_tv = (TextView)item.findViewById(R.id.club_name_tv);
					
					clublogo_ll.setOnClickListener(this);
					// The tag holds the team code that onClick passes to selectCommunity.
					clublogo_ll.setTag(teamData.mCode);
					
					clublogo_iv.setImageDrawable(mClubLogos.getDrawable(teamData.mLogoIndex));
					club_name_tv.setText(teamData.mName);
					// Only filled slots are collected, so the list size equals the club count.
					clublogoItems.add((LinearLayout)item);
				} else  {
					// INVISIBLE rather than GONE keeps the empty slot's width, so logos in a short
					// last row stay aligned with the columns above.
					clublogo_ll.setVisibility(View.INVISIBLE);
				}
				row.addView(item);
			}
			this.clublogo_ll.addView(row);
		}
	}
	
	public void selectCommunity(String code){
		intent = new Intent(getActivity(), FanZoneListPopupActivity.class);
		intent.putExtra("board_code", code);
		startActivity(intent);
	}
	
	public void loadArticles(){
		// The best and notice lists are reset before the request, but the stadium list keeps its
		// old value until a successful response replaces it.
		mBestDatas = new ArrayList<PostData>();
		mNoticeDatas = new ArrayList<PostData>();
		// On failure the error message is shown in a dialog and the existing lists stay on screen.
		// On success the same result is parsed under the "best", "notice" and "stadium" keys, and
		// those sections are rebuilt.
		MARKETNetwork.blockRequest(getActivity()).getMainPostList(new KBOHttpResponseHandler() {
			@Override
			public void onResult(int statusCode, Throwable error, boolean isFail) {
				if(isFail) {
					Utils.noticeDialog(FanZoneFragment.this.getActivity(), error.getMessage());
				} else {
					mBestDatas = PostData.parseArray(getResult(), "best");
					mNoticeDatas = PostData.parseArray(getResult(), "notice");
					mStadiumDatas = PostData.parseArray(getResult(), "stadium");
					createBest();
					createNormalBoard(kbonoti_ll, mNoticeDatas);
					createNormalBoard(fanzon_stadium_ll, mStadiumDatas);
				}
			}
		});
	}

	private void createBest() {
		// Clearing first makes a reload replace the previous items instead of appending to them.
		kbobest_ll.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		for(int i=0;i<mBestDatas.size();i++){
			View item = inflater.inflate(R.layout.listitem_best, kbobest_ll, false);
			RelativeLayout best_ll = (RelativeLayout)item.findViewById(R.id.fanzon_detail);
			final PostData data = mBestDatas.get(i);

			ImageView img_iv = (ImageView)item.findViewById(R.id.kbobest_img);
			TextView title_tv = (TextView)item.findViewById(R.id.kbobest_title);
			TextView comment_tv = (TextView)item.findViewById(R.id.kbobest_comment);

			// The image view is only ever made visible here and never hidden, so posts without an
			// image keep whatever visibility the item layout declares.
			if(data.hasImgurl()) {
				img_iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data.getImgurl(), img_iv,  AUILHelper.getDisplayOption(0, true, true));
			}
			title_tv.setText(data.getTitle());
			comment_tv.setText(data.getComment());

			// The post number and board code are captured when the row is built, so each row opens
			// its own post.
			best_ll.setOnClickListener(new View.OnClickListener() {
				final String idx = data.getIdx();
				final String clubcode = data.getBdloc();

				@Override
				public void onClick(View v) {
					popupDetail(idx, clubcode);
				}
			});
			best_ll.setTag(data.getIdx());
			kbobest_ll.addView(item);
		}
	}

	/**
	 * Notice and stadium sections share this renderer. The notice icon and the new badge are only
	 * switched to visible, so for other posts they keep the layout's default visibility.
	 */
	private void createNormalBoard(LinearLayout root, ArrayList<PostData> datas) {
		// Clearing the container keeps a repeated load from duplicating rows.
		root.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		for (int i=0;i<datas.size();i++){
			View item = inflater.inflate(R.layout.listitem_kbonoti, root, false);
			LinearLayout notice_ll = (LinearLayout)item.findViewById(R.id.fanzon_detail);
			final PostData data = datas.get(i);
			
			ImageView icon_iv = (ImageView)item.findViewById(R.id.kbonoti_icon);
			TextView title_tv = (TextView)item.findViewById(R.id.kbonoti_title);
			TextView desc_tv = (TextView)item.findViewById(R.id.kbonoti_desc);
			TextView date_tv = (TextView)item.findViewById(R.id.kbonoti_date);
			ImageView new_icon_iv = (ImageView)item.findViewById(R.id.kbonoti_icon_new);
			TextView comment_tv = (TextView)item.findViewById(R.id.kbonoti_comment);

			if(data.isNotice()){
				icon_iv.setVisibility(View.VISIBLE);
			}
			title_tv.setText(data.getTitle());
			desc_tv.setText(data.getNickname());
			date_tv.setText(data.getRegdt());
			if(data.isNew()){
				new_icon_iv.setVisibility(View.VISIBLE);
			}
			comment_tv.setText(data.getComment());

			notice_ll.setOnClickListener(new View.OnClickListener() {
				final String idx = data.getIdx();
				final String clubcode = data.getBdloc();

				@Override
				public void onClick(View v) {
					popupDetail(idx, clubcode);
				}
			});
			notice_ll.setTag(data.getIdx());
			root.addView(item);
		}
	}
	
	/**
	 * Unlike selectCommunity, the board code here comes from the post's own bdloc value rather
	 * than from a fixed section code.
	 */
	public void popupDetail(String idx, String bdloc){
		intent = new Intent(getActivity(), FanZoneDetailPopupActivity.class);
		intent.putExtra("post_no", idx);
		intent.putExtra("board_code", bdloc);
		startActivity(intent);
	}

	@Override
	public void onUpdateTopMenu(ViewGroup layout, JKActionMenu actionMenu) {

	}
}
