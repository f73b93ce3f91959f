/*
 * Popup screen listing club information fetched from the server, one list row per club. onCreate
 * loads the logo array, then reloadList requests the club list. On success, the parsed data is
 * copied into a new JKListAdapter, and its ClubViewHolder fills the text and logo for each row.
 * Tapping a row opens the club's homepage through an ACTION_VIEW intent when the entry has one. A
 * page-view statistic for this screen is also sent.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.ClubData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

public class ClubPopupActivity extends KBOActivity implements View.OnClickListener {

	ListView list_lv;

	/**
	 * Logo drawables indexed by a team's mLogoIndex; ClubViewHolder.setIcon reads from it, and it
	 * is loaded before reloadList starts the request.
	 */
	private TypedArray mClubLogos;

	/**
	 * Club entries from the last successful response; the adapter receives its own list copy, so
	 * reassigning this field does not change the rows already shown.
	 */
	private ArrayList<ClubData> mClubDatas;
	private JKListAdapter<ClubData> mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_popup);

		// Title
		((TextView) findViewById(R.id.popup_title_tv)).setText(getString(R.string.info_title));

		list_lv = (ListView) findViewById(R.id.list_lv);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);

		mClubLogos = KBOHelper.getClubLogos(this);

		reloadList();

		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClubData clubData = (ClubData) mListAdapter.getItem(position);
				// Rows whose entry reports no homepage do nothing when tapped.
				if (clubData.isHomepage_url()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clubData.getHomepage_url()));
					startActivity(intent);
				}
			}
		});

		// Records a page view with this device's id and this screen's fixed page key.
		KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00014");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_close_ib: // 팝업 닫기
			finish();
			break;
		default:
			break;
		}
	}

	private void reloadList() {

		// Starts from an empty list; if the request fails, it stays empty, the error message is
		// shown and no adapter is created.
		mClubDatas = new ArrayList<ClubData>();

		KBONetwork.blockRequest(this).clubs(new KBOHttpResponseHandler() {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean bIsException) {
				if (bIsException) {
					Utils.noticeDialog(ClubPopupActivity.this, throwable.getMessage());
				} else {
					mClubDatas = ClubData.parseArray(this.getResult());
					createNewAdapter();
				}
			}
		});
	}

	private void createNewAdapter() {
		if (null != mClubDatas) {
			// Copied so the adapter holds a list instance separate from mClubDatas.
			ArrayList<ClubData> club_kbo = new ArrayList<ClubData>(mClubDatas);
			mListAdapter = new JKListAdapter<ClubData>(this, club_kbo, new JKSimpleHolderInterface<ClubData>() {
				@Override
				public JKViewHolder createViewHolder(ClubData data) {
					return new ClubViewHolder();
				}

				@Override
				public View getLayoutView(ClubData T, LayoutInflater inflater, ViewGroup targetParentView) {
					// The entry whose name is exactly KBO gets its own row layout; every other
					// entry uses the common club layout.
					View view = (!T.getName().equals("KBO")) ? inflater.inflate(R.layout.listitem_club, targetParentView, false) : inflater
							.inflate(R.layout.listitem_clubkbo, targetParentView, false);
					return view;
				}
			});
			list_lv.setAdapter(mListAdapter);
		}
	}

	/**
	 * Binds one ClubData to a row: initView caches the row's views once, and updateData fills them
	 * for the item at that position.
	 */
	public class ClubViewHolder extends JKViewHolder<ClubData> {

		ImageView icon_iv;
		TextView name_tv;
		TextView desc1_tv;
		TextView desc2_tv;
		TextView desc3_tv;
		TextView desc4_tv;
		TextView desc5_tv;
		TextView desc6_tv;

		@Override
		public void initView(View targetView, int position) {

			icon_iv = (ImageView) targetView.findViewById(R.id.icon_iv);
			name_tv = (TextView) targetView.findViewById(R.id.name_tv);
			desc1_tv = (TextView) targetView.findViewById(R.id.desc1_tv);
			desc2_tv = (TextView) targetView.findViewById(R.id.desc2_tv);
			desc3_tv = (TextView) targetView.findViewById(R.id.desc3_tv);
			desc4_tv = (TextView) targetView.findViewById(R.id.desc4_tv);
			desc5_tv = (TextView) targetView.findViewById(R.id.desc5_tv);
			desc6_tv = (TextView) targetView.findViewById(R.id.desc6_tv);
		}

		@Override
		public void updateData(ClubData t, int position) {
			// The KBO entry skips the name and leader text, so for it only the icon and the
			// description, coach, birth, stadium and home fields are set.
			if (!t.getName().equals("KBO")) {
				this.name_tv.setText(t.getName());
				this.desc3_tv.setText(t.getLeader());
			}
			setIcon(t.getCode()); // 원본 코드에 따른, logo 변경이 있을것임
			
			this.desc1_tv.setText(t.getDescription());
			this.desc2_tv.setText(t.getCoach());
			this.desc4_tv.setText(t.getBirth());
			this.desc5_tv.setText(t.getStadium());
			this.desc6_tv.setText(t.getHome());
		}

		public void setIcon(String code) {
			TeamDataManager teamManager = TeamDataManager.getInstance();
			// Finds the team by matching the club code against the origin_code key in the full
			// team list, then uses that team's mLogoIndex to pick the drawable from mClubLogos.
			TeamDataManager.TeamData teamData = teamManager.mAllTeams.get(teamManager.getIndexFromCode(code, "origin_code"));

			icon_iv.setImageDrawable(mClubLogos.getDrawable(teamData.mLogoIndex));
		}
	}
}
