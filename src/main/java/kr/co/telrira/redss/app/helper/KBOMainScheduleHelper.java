/*
 * Loads today's KBO game schedule from the network and draws it as a list of game rows on the main
 * screen. init binds the views and writes today's date into the header. requestSchedule starts one
 * non-blocking request keyed by today's date; its callback parses the reply into mDatas and
 * mMessage and passes control to updateData, which picks a view state and, when there are games,
 * calls reloadNewsList to inflate one row per game. Each row is tagged with its list index, so
 * onClick can map a tapped row back to its entry in mDatas and hand it to the OnClickSchedule
 * callback.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.ScheduleKboData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.SPORTS2INetwork;
import kr.co.telrira.redss.app.scene.KBOMainFragment;
import kr.co.telrira.redss.app.util.JKJsonUtil;

/**
 * Acts as the click listener for every inflated game row, while the header views use the listener
 * passed in by the caller.
 */
public class KBOMainScheduleHelper implements View.OnClickListener {

	Context mContext;
	SPORTS2INetwork mNetwork;
	LinearLayout main_schedule_ll;
	LinearLayout schedule_ll;
	RelativeLayout schedule_rl;
	TextView main_data_tv;
	OnClickSchedule mClickSchedule;
	TextView game_status_tv;
	/**
	 * Null after a failed request or failed parse; an empty list while a request is in flight or
	 * when the server returns no games.
	 */
	ArrayList<ScheduleKboData> mDatas;
	/**
	 * Server text from the "message" field, shown only on the empty-list path of updateData.
	 */
	String mMessage;
	KBOMainFragment fragment;


	public interface OnClickSchedule {
		public void onClickSchedule(ScheduleKboData data);
	}

	public KBOMainScheduleHelper(View root, View.OnClickListener clickListener,  OnClickSchedule clickSchedule) {
		init(root, clickListener, clickSchedule);
	}
	
	/**
	 * Must run before any request, because the network callback and updateData use the views found
	 * here.
	 */
	public void init(View root, View.OnClickListener clickListener,  OnClickSchedule clickSchedule) {
		mContext = root.getContext();
		mClickSchedule = clickSchedule;
		main_schedule_ll = (LinearLayout) root.findViewById(R.id.main_schedule_ll);
		schedule_rl = (RelativeLayout) root.findViewById(R.id.schedule_rl);
		game_status_tv = (TextView) root.findViewById(R.id.game_status_tv);

		main_data_tv = (TextView) root.findViewById(R.id.main_date);
		Date date = new Date();
		SimpleDateFormat sds = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		main_data_tv.setText(sds.format(date));

		schedule_ll = (LinearLayout) root.findViewById(R.id.schedule_ll);
		// Both the header block and the status text forward taps to the caller's listener, not to
		// this helper.
		schedule_rl.setOnClickListener(clickListener);
		game_status_tv.setOnClickListener(clickListener);
	}

	
	/**
	 * A call made while a request is in flight does nothing, so repeated calls cannot start
	 * parallel requests.
	 */
	public void requestSchedule(KBOMainFragment fragment) {
		this.fragment = fragment;
		if(mNetwork == null) {
			Date date = new Date();
			// Two formats of the same date: the compact one, e.g. 20240315, is the request key,
			// and the dotted one, e.g. 2024.03.15, refreshes the header.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			SimpleDateFormat sds = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
			main_data_tv.setText(sds.format(date));
			// An empty list during loading makes onClick's bounds check reject taps on rows left
			// from an earlier load.
			mDatas = new ArrayList<ScheduleKboData>();
			mNetwork = SPORTS2INetwork.nonBlockNetwork();
			mNetwork.entries(sdf.format(date), new KBOHttpResponseHandler() {
				@Override
				public void onResult(int statusCode, Throwable e, boolean is_error) {
					// Cleared first on every path, including the parse-failure return, so
					// isRequesting turns false and a later call can request again.
					mNetwork = null;
					if(is_error) {
						mDatas = null;
						updateData(e.getMessage());
					} else {
						JsonArray datas = JKJsonUtil.getJsonArray(getResult(), "data");
						mMessage = JKJsonUtil.getString(getResult(), "message");
						try {
							// The anonymous TypeToken subclass keeps the generic element type, so
							// Gson builds ScheduleKboData objects rather than untyped maps.
							mDatas = new Gson().fromJson(datas, new TypeToken<ArrayList<ScheduleKboData>>() {}.getType());
						} catch (Exception except) {
							except.printStackTrace();
							mDatas = null;
							// Unlike a network error, a parse failure also hides the whole
							// schedule block, leaving only the status text.
							main_schedule_ll.setVisibility(View.GONE);
							updateData("서버로부터 경기정보를 가져올 수 없습니다.");
							return;
						}
						updateData(null);
					}
				}
			});
			// Shows the loading text while the request runs; the callback replaces it through
			// updateData.
			updateData("로딩중..");
		}
	}
	
	/**
	 * True from the start of a request until its callback begins.
	 */
	public boolean isRequesting() {
		return mNetwork != null;
	}
	
	/**
	 * A non-null statusMsg always wins and hides the rows. With no message, the result is one of
	 * three states: a null list shows the failure text, an empty list hides everything (including
	 * the server message just set), and a non-empty list shows the block and rebuilds the rows.
	 */
	public void updateData(String statusMsg) {
		if(statusMsg != null) {
			schedule_ll.setVisibility(View.GONE);
			game_status_tv.setVisibility(View.VISIBLE);
			game_status_tv.setText(statusMsg);
		} else if (mDatas == null){
			main_schedule_ll.setVisibility(View.GONE);
			schedule_ll.setVisibility(View.GONE);
			game_status_tv.setVisibility(View.VISIBLE);
			game_status_tv.setText("경기정보 조회에 실패하였습니다.");
		} else if( mDatas.size() == 0) {
			main_schedule_ll.setVisibility(View.GONE);
			schedule_ll.setVisibility(View.GONE);
			game_status_tv.setVisibility(View.GONE);
			game_status_tv.setText(mMessage);
		} else{
			main_schedule_ll.setVisibility(View.VISIBLE);
			schedule_ll.setVisibility(View.VISIBLE);
			game_status_tv.setVisibility(View.GONE);
			reloadNewsList();
		}
	}

	/**
	 * Rebuilds every row from mDatas, so calling it twice never duplicates rows.
	 */
	private void reloadNewsList() {
		if(mDatas != null) {
			schedule_ll.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (int i = 0; i < mDatas.size(); i++) {
				ScheduleKboData data = (ScheduleKboData) mDatas.get(i);
				// Inflating with attachToRoot false keeps the parent's layout params without
				// adding the row; the row is added once, at the end of the loop.
				RelativeLayout listLayout = (RelativeLayout) inflater.inflate(R.layout.listitem_main_schedule, schedule_ll, false);
				// The tag is the position in mDatas that onClick reads back.
				listLayout.setTag(Integer.valueOf(i));
				listLayout.setOnClickListener(this);
                TextView away_name_tv = (TextView) listLayout.findViewById(R.id.away_name_tv);
                ImageView away_logo_iv = (ImageView) listLayout.findViewById(R.id.away_logo_iv);
                TextView away_score_tv = (TextView) listLayout.findViewById(R.id.away_score_tv);
                TextView home_name_tv = (TextView) listLayout.findViewById(R.id.home_name_tv);
                ImageView home_logo_iv = (ImageView) listLayout.findViewById(R.id.home_logo_iv);
                TextView home_score_tv = (TextView) listLayout.findViewById(R.id.home_score_tv);
				TextView away_pitcher=(TextView)listLayout.findViewById(R.id.tv_away_pitcher);
				TextView home_pitcher=(TextView)listLayout.findViewById(R.id.tv_home_pitcher);
				LinearLayout ll_away_area=(LinearLayout) listLayout.findViewById(R.id.ll_away_p_area);
				LinearLayout ll_home_area=(LinearLayout)listLayout.findViewById(R.id.ll_home_p_area);
				TextView inning_tv = (TextView) listLayout.findViewById(R.id.inning_tv);
				TextView stadium_tv = (TextView) listLayout.findViewById(R.id.stadium_tv);
				TextView relay_tv = (TextView) listLayout.findViewById(R.id.relay_tv);
				LinearLayout score_ll = (LinearLayout) listLayout.findViewById(R.id.score_ll);
				TextView cancel_tv = (TextView) listLayout.findViewById(R.id.cancel_tv);
				ImageView cancel_iv = (ImageView) listLayout.findViewById(R.id.cancel_iv);
                TeamDataManager teamManager = TeamDataManager.getInstance();
                TeamDataManager.TeamData teamData = teamManager.getTeamFromCode(data.getHOME_KEY(), "spcode");
                teamData.adjustTeamLogo(home_logo_iv);
                teamData = teamManager.getTeamFromCode(data.getVISIT_KEY(), "spcode");
                teamData.adjustTeamLogo(away_logo_iv);
				// The team name text is filled only when the team's type for its code is "T"; any
				// other type leaves the name blank beside the logo.
				String vType = teamManager.getTypeFromCode(data.getVISIT_KEY(), "spcode");
				String hType = teamManager.getTypeFromCode(data.getHOME_KEY(), "spcode");
				if("T".equals(vType)) {
					away_name_tv.setText(data.getVISIT());
				} else {
					away_name_tv.setText("");
				}
				if("T".equals(hType)) {
					home_name_tv.setText(data.getHOME());
				} else {
					home_name_tv.setText("");
				}
				stadium_tv.setText(data.getSTADIUM());
				relay_tv.setText(data.getBROADCASTER());
				// Status "0" shows the start time, dashes for scores and both pitcher areas; "1"
				// shows the inning and current runs; "2" shows the final runs and, when a
				// highlight URL exists, replaces the broadcaster text; "3" swaps the score area
				// for the cancel marker. Any other code leaves the inflated layout's defaults.
				if("0".equals(data.getGAME_STATUS())) {
					inning_tv.setText(data.getGTIME());
					away_score_tv.setText("-");
					home_score_tv.setText("-");
					home_pitcher.setText(data.getHPNAME());
					away_pitcher.setText(data.getVPNAME());
					ll_away_area.setVisibility(View.VISIBLE);
					ll_home_area.setVisibility(View.VISIBLE);
				} else if("1".equals(data.getGAME_STATUS())) {
					inning_tv.setText(data.getFullInnNo());
					inning_tv.setTextColor(listLayout.getResources().getColor(R.color.main_inning));
					away_score_tv.setText(data.getVRUN());
					home_score_tv.setText(data.getHRUN());
				} else if( "2".equals(data.getGAME_STATUS())) {
					inning_tv.setText("종료");
					inning_tv.setTextColor(listLayout.getResources().getColor(R.color.main_inning));
					away_score_tv.setText(data.getVRUN());
					home_score_tv.setText(data.getHRUN());
					if(data.hasHIGHLIGHT_URL()) {
						relay_tv.setText("하이라이트");
					}
				} else if("3".equals(data.getGAME_STATUS())) {
					// INVISIBLE rather than GONE keeps the score area's space, so the row layout
					// does not shift.
					score_ll.setVisibility(View.INVISIBLE);
					cancel_tv.setVisibility(View.VISIBLE);
					cancel_iv.setVisibility(View.VISIBLE);
					if(data.hasCANCELICONURL()) {
						ImageLoader.getInstance().displayImage(data.getCANCELICONURL(), cancel_iv, AUILHelper.getDisplayOption(0, true, true));
					}
				}
				// Hides the divider on the last row only; with three games, only the row at i == 2
				// loses its underline.
				if(mDatas.size() - 1 == i ) {
					View line = listLayout.findViewById(R.id.underline);
					line.setVisibility(View.GONE);
				}

				schedule_ll.addView(listLayout);
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rows carry an Integer tag, set in reloadNewsList, which unboxes here to the row's index.
		int index = (Integer) v.getTag();
		// The size check ignores taps whose index is no longer in the current list.
		if(mDatas.size() > index) {
			if(mClickSchedule != null) {
				mClickSchedule.onClickSchedule(mDatas.get(index));
			}
		}
	}

	
}
