/*
 * Shows one team's player status lists for a chosen date inside a popup, with a scrolling day
 * strip and a club logo grid for picking the team. onCreate picks the starting team, builds the
 * logo grid and the list, then calls setToday, which loads the first entries. Day taps, month
 * arrows, the today button and logo taps all arrive through onClick and lead to selectDate,
 * moveMonth, setToday or getEntries. selectedDate and selectedTeam are the shared state:
 * getEntries sends both in its request, and ScheduleViewHolder compares each cell with
 * selectedDate to mark the chosen day.
 */
package kr.co.telrira.redss.app.scene;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.custom.SHHorizontalScrollView;
import kr.co.telrira.redss.app.data.PlayerData;
import kr.co.telrira.redss.app.data.ScheduleData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.KBOHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.SPORTS2INetwork;
import kr.co.telrira.redss.app.util.Utils;

public class PlayerPopupActivity extends KBOActivity implements View.OnClickListener {
	/**
	 * Tracks whether favor_selector_ll is showing; onClick and onBackPressed always change this
	 * flag together with that view's visibility, so the two stay in step.
	 */
	boolean isOnSelector = false;
	
	/**
	 * Set only in setToday; changeToDefault compares it with selectedDate, so setToday must run
	 * before any other path reaches changeToDefault.
	 */
	String today; 
	String selectedDate;
	String selectedTeam;
	
	SHHorizontalScrollView calendar_hsv;
	TypedArray mClubLogos;
	ListView list_lv;
		
	ScheduleData mSchedule;
	ArrayList<ScheduleData> mScheduleDatas;
	JKListAdapter<ScheduleData> mListAdapter;
	
	PlayerData data;
	ArrayList<PlayerData> mStatusMoveDatas;
	ArrayList<PlayerData> mStatusCoachDatas;
	ArrayList<PlayerData> mStatusRegistryDatas;
	ArrayList<PlayerData> mStatusEntryDatas;
	ArrayList<PlayerData> mStatusDatas;
	JKListAdapter<PlayerData> mStatusListAdapter;
	
	TextView date_tv, favor_tv;
	ImageView favor_iv;
	
	LinearLayout clublogo_ll;
	ArrayList<LinearLayout> clublogoItems = new ArrayList<LinearLayout>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_popup);
		
		((TextView)findViewById(R.id.popup_title_tv)).setText(getString(R.string.player_title));
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		findViewById(R.id.schedule_arrow_left_ib).setOnClickListener(this);
		findViewById(R.id.schedule_arrow_right_ib).setOnClickListener(this);
		findViewById(R.id.fanzon_settoday).setOnClickListener(this);
		findViewById(R.id.favor_ll).setOnClickListener(this);
		findViewById(R.id.favor_empty_ll).setOnClickListener(this);
		favor_iv = (ImageView)findViewById(R.id.favor_iv);
		favor_tv = (TextView)findViewById(R.id.favor_tv);
        
        // The first entry of mAllTeams is the default team, so that list must hold at least one
        // team when the popup opens.
        TeamDataManager.TeamData team = TeamDataManager.getInstance().mAllTeams.get(0);
        selectedTeam = team.mCode;
        
        UserInformation user = UserInformation.getInstance();
        // The logged-in user's club replaces the default only when its code is non-null and
        // non-empty.
        if(user.isLogin() && user.getMyClubCode() !=null && user.getMyClubCode().length() !=0) {
        	selectedTeam = user.getMyClubCode();
        }
		
		date_tv = (TextView)findViewById(R.id.date_tv);
		calendar_hsv = (SHHorizontalScrollView)findViewById(R.id.schedule_calendar_hsv);
		mClubLogos = KBOHelper.getClubLogos(this);
		clublogo_ll = (LinearLayout)findViewById(R.id.clublogo_ll);
		// Must come after mClubLogos is loaded, because each logo drawable is read from it by
		// index.
		createLogos();
		
		list_lv = (ListView)findViewById(R.id.list_lv);
        
        // Runs last because it uses date_tv, calendar_hsv and list_lv, and its getEntries call
        // also needs favor_iv, favor_tv and mClubLogos.
        setToday();
        
        KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00016");
        
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// Day cells built by ScheduleViewHolder use the R.id.date_tv id and carry a tag: "prev" or
		// "next" for the month-edge cells, otherwise the cell's getYYYYMMDD string, which becomes
		// the new selectedDate.
		case R.id.date_tv:
			if(v.getTag().equals("prev"))  {
				moveMonth(-1);
			}else if(v.getTag().equals("next")){
				moveMonth(1);
			}else{
				selectDate(v.getTag().toString());
			}
			
			break;
			
		case R.id.schedule_arrow_left_ib:
			moveMonth(-1);
			break;
			
		case R.id.schedule_arrow_right_ib:
			moveMonth(1);
			break;
			
		case R.id.fanzon_settoday:
			setToday();
			break;
			
		case R.id.favor_ll:
		case R.id.favor_empty_ll:
			if(isOnSelector) {
				findViewById(R.id.favor_selector_ll).setVisibility(View.GONE);
				isOnSelector = false;
			}else {
				findViewById(R.id.favor_selector_ll).setVisibility(View.VISIBLE);
				isOnSelector = true;
			}
			
			break;
			
		case R.id.clublogo_rl:
			// The tag is the team code that createLogos put on this logo. Closing the selector
			// before reloading means the next back press leaves the popup.
			selectedTeam = v.getTag().toString();
			findViewById(R.id.favor_selector_ll).setVisibility(View.GONE);
			isOnSelector = false;
			getEntries();
			break;
			
		case R.id.popup_close_ib:
			finish();
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// A back press while the team selector is open only hides the selector and keeps the popup
		// open.
		if(isOnSelector) {
			findViewById(R.id.favor_selector_ll).setVisibility(View.GONE);
			isOnSelector = false;
		}else {
			super.onBackPressed();
		}
	}

	public void setToday() {
		// A new ScheduleData resets the strip to the current month, so today, selectedDate and the
		// shown month all match again.
		mSchedule = new ScheduleData();
		today = mSchedule.getToday();
		selectedDate = mSchedule.getToday();
		
		changeToDefault();
		
		date_tv.setText(mSchedule.getYYYYMM());
		mScheduleDatas = ScheduleData.getCalendar(mSchedule.getmCalendar());
		createNewAdapter();
		
		// Scrolls to the cell for today's day of the month plus one. For example, on the 12th it
		// asks for position 13.
		calendar_hsv.ScrollTo(this, mSchedule.getDate() + 1);
        
        getEntries();
	}
	
	/**
	 * Keeps the shown month. The adapter is rebuilt so the holders mark the newly selected cell,
	 * and then the entries for that date are fetched.
	 */
	public void selectDate(String date) {
		selectedDate = date;
		changeToDefault();
		
		createNewAdapter();
		
		getEntries();
	}
	
	/**
	 * Only moves the month shown in the strip and scrolls back to its start. selectedDate and the
	 * loaded entries stay the same until a day is tapped.
	 */
	public void moveMonth(int move) {
		mSchedule.getMoveMonth(move);
		date_tv.setText(mSchedule.getYYYYMM());
		mScheduleDatas = ScheduleData.getCalendar(mSchedule.getmCalendar());
		createNewAdapter();
		calendar_hsv.ScrollTo(this, 0);
	}
	
	public void changeToDefault() {
		if(today.equals(selectedDate)) {
			((ImageView)findViewById(R.id.fanzon_settoday)).setImageResource(R.drawable.schedule_today_on);
		}else{
			((ImageView)findViewById(R.id.fanzon_settoday)).setImageResource(R.drawable.schedule_today);
		}	
	}
	
	/**
	 * Lays the teams out in rows of five. rowCount rounds up: 10 teams give 2 rows, 11 give 2 + 1
	 * = 3. Slots past the last team are kept but made INVISIBLE, so the last row keeps the same
	 * column widths.
	 */
	private void createLogos() {		
		clublogo_ll.removeAllViews();
        clublogoItems.clear();
        
        TeamDataManager teamManager = TeamDataManager.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);
                
        int clubCount = teamManager.mTeams.size();
        int rowCount = clubCount / 5 + ( clubCount % 5 == 0 ? 0 : 1);
        
        for(int i = 0; i < rowCount ; i++) {
        	LinearLayout row = new LinearLayout(this);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	row.setLayoutParams(params);
        	row.setOrientation(LinearLayout.HORIZONTAL);
        	
        	for(int j = 0; j < 5; j++) {
        		int index = i * 5 + j;
        		
        		View item = inflater.inflate(R.layout.common_fanzone_item, row, false);
        		// This local shadows the clublogo_ll field. The addView below, outside the inner
        		// loop, adds the row to the field, which is the grid container.
        		LinearLayout clublogo_ll = ((LinearLayout)item.findViewById(R.id.clublogo_rl));
        		
        		if(index < clubCount) {
        			TeamDataManager.TeamData data = teamManager.mTeams.get(index);
        			
        			ImageView clublogo_iv = (ImageView)item.findViewById(R.id.clublogo_iv);
                	TextView club_name_tv = (TextView)item.findViewById(R.id.club_name_tv);
                	
                	clublogo_ll.setOnClickListener(this);
                	clublogo_ll.setTag(data.mCode);
                	clublogo_iv.setImageDrawable(mClubLogos.getDrawable(data.mLogoIndex));
                	club_name_tv.setText(data.mName);
                	
                	// Only the filled slots are collected, so clublogoItems has one item per team,
                	// in mTeams order.
                	clublogoItems.add((LinearLayout)item);
        		}else {
        			clublogo_ll.setVisibility(View.INVISIBLE);
        		}
        		
        		row.addView(item);      		
        	}
        	
        	clublogo_ll.addView(row);
        }	
	}
	
	private void createNewAdapter() {
		// When mScheduleDatas is null, the strip keeps its previous adapter.
		if(mScheduleDatas != null) {
			// The adapter gets a copy, so replacing mScheduleDatas later does not change the list
			// an existing adapter is showing.
			ArrayList<ScheduleData> schedule = new ArrayList<ScheduleData>(mScheduleDatas);
			mListAdapter = new JKListAdapter<ScheduleData>(this, schedule, new JKSimpleHolderInterface<ScheduleData>() {
				public View getLayoutView(ScheduleData item, LayoutInflater inflater, ViewGroup parent) {
					View layout = inflater.inflate(R.layout.listitem_schedule_calendar, parent, false);
					return layout;
				}
				
				public JKViewHolder createViewHolder(ScheduleData item) {
					return new ScheduleViewHolder();
				}
			});
			
			calendar_hsv.setAdapter(getApplicationContext(), mListAdapter);
		}
	}
	
	public void getEntries() {		
		// The team is found by its code using the "origin_code" key, then its logo and name fill
		// the favourite bar before the request is sent.
		TeamDataManager.TeamData team = TeamDataManager.getInstance().mAllTeams.get(TeamDataManager.getInstance().getIndexFromCode(selectedTeam, "origin_code"));
		favor_iv.setImageDrawable(mClubLogos.getDrawable(team.mLogoIndex));
		favor_tv.setText(team.mName);
		
		// The lists are reset before each request. On an error the handler only shows a dialog and
		// does not rebuild the adapter, so list_lv keeps showing the previous team's or date's
		// rows.
		mStatusMoveDatas = new ArrayList<PlayerData>();
		mStatusCoachDatas  = new ArrayList<PlayerData>();
		mStatusRegistryDatas  = new ArrayList<PlayerData>();
		mStatusEntryDatas  = new ArrayList<PlayerData>();
		mStatusDatas = new ArrayList<PlayerData>();
		
		SPORTS2INetwork.blockRequest(this).player(selectedDate, selectedTeam, new KBOHttpResponseHandler() {
			public void onResult(int statusCode, Throwable error, boolean isError) {
				if(isError) {
					Utils.noticeDialog(PlayerPopupActivity.this, error.getMessage());
				}else {
					// All four groups are parsed from the same result, then merged in a fixed
					// order: move, registry, coach, entry. A header row goes in only when its
					// group is non-empty. For example, 2 move, 0 registry, 1 coach and 3 entry
					// give header, 2 rows, header, 1 row, header, 3 rows, which is 9 rows in all.
					mStatusMoveDatas = PlayerData.parseArray(getResult(), "move");
					mStatusCoachDatas = PlayerData.parseArray(getResult(), "coach");
					mStatusRegistryDatas = PlayerData.parseArray(getResult(), "registry");
					mStatusEntryDatas = PlayerData.parseArray(getResult(), "entry");
					
					if(mStatusMoveDatas != null && mStatusMoveDatas.size() != 0) {
						mStatusDatas.add(new PlayerData(getResources().getString(R.string.player_status1)));
					}
					mStatusDatas.addAll(mStatusMoveDatas);
					
					if(mStatusRegistryDatas != null && mStatusRegistryDatas.size() != 0)  {
						mStatusDatas.add(new PlayerData(getResources().getString(R.string.player_status3)));
					}
					mStatusDatas.addAll(mStatusRegistryDatas);
					
					if(mStatusCoachDatas != null && mStatusCoachDatas.size() != 0)  {
						mStatusDatas.add(new PlayerData(getResources().getString(R.string.player_status2)));
					}
					mStatusDatas.addAll(mStatusCoachDatas);
					
					if(mStatusEntryDatas != null && mStatusEntryDatas.size() != 0)  {
						mStatusDatas.add(new PlayerData(getResources().getString(R.string.player_status4)));
					}
					mStatusDatas.addAll(mStatusEntryDatas);
					
					createStatusNewAdapter();
				}
			}
		});
	}
	
	private void createStatusNewAdapter() {
		if(mStatusDatas != null) {
			// Builds the adapter from a copy of mStatusDatas, so each new result replaces the
			// whole list.
			ArrayList<PlayerData> ranking = new ArrayList<PlayerData>(mStatusDatas);
			mStatusListAdapter = new JKListAdapter<PlayerData>(this, ranking, new JKSimpleHolderInterface<PlayerData>() {
				public View getLayoutView(PlayerData item, LayoutInflater inflater, ViewGroup parent) {
					View layout = null;
					// Header rows are told apart by the type "header". The same test in
					// createViewHolder picks the matching holder, so each layout always gets the
					// holder whose ids it contains.
					if("header".equals(item.getType())){
						layout = inflater.inflate(R.layout.listitem_player_header, parent, false);
					}else{
						layout = inflater.inflate(R.layout.listitem_player, parent, false);
					}
					return layout;
				}
				
				public JKViewHolder createViewHolder(PlayerData item) {
					JKViewHolder viewHolder = null;
					if("header".equals(item.getType())){
						viewHolder = new PlayerHeaderViewHolder();
					}else{
						viewHolder = new PlayerViewHolder();
					}
					return viewHolder;
				}

				public boolean checkLayoutView(View layout, PlayerData data) {
					return false;
				}
			});
			
			list_lv.setAdapter(mStatusListAdapter);
		}
	}
	
	public class PlayerHeaderViewHolder extends JKViewHolder<PlayerData> {
		TextView name_tv;
		
		public void initView(View targetView, int position) {
			name_tv = (TextView)targetView.findViewById(R.id.name_tv);
		}

		public void updateData(PlayerData data, int position) {
			name_tv.setText(data.getName());
		}
	}
	
	public class PlayerViewHolder extends JKViewHolder<PlayerData> {
		ImageView reg_iv;
		TextView backnum_tv, name_tv, position_tv, hittype_tv;
		
		public void initView(View targetView, int position) {
			reg_iv = (ImageView)targetView.findViewById(R.id.reg_iv);
			backnum_tv = (TextView)targetView.findViewById(R.id.backnum_tv);
			name_tv = (TextView)targetView.findViewById(R.id.name_tv);
			position_tv = (TextView)targetView.findViewById(R.id.position_tv);
			hittype_tv = (TextView)targetView.findViewById(R.id.hittype_tv);
		}

		public void updateData(PlayerData data, int position) {
			// Both branches set the visibility, because a recycled row could otherwise keep the
			// marker from an earlier player.
			if("Y".equals(data.getRegyn())) {
				reg_iv.setVisibility(View.VISIBLE);
			}else{
				reg_iv.setVisibility(View.GONE);
			}
			
			backnum_tv.setText(data.getBno());
			name_tv.setText(data.getName());
			position_tv.setText(data.getPosi());
			hittype_tv.setText(data.getHittype());
		}
	}
	
	public class ScheduleViewHolder extends JKViewHolder<ScheduleData> {
		TextView day_tv, date_tv;
		ImageView date_iv;
		
		public void initView(View targetView, int position) {
			day_tv = (TextView)targetView.findViewById(R.id.day_tv);
			date_tv = (TextView)targetView.findViewById(R.id.date_tv);
			date_iv = (ImageView)targetView.findViewById(R.id.date_iv);
		}

		public void updateData(ScheduleData data, int position) {
			// The month-edge cells get only a month label and keep their tag, so tapping one moves
			// the month, as handled in onClick.
			if(data.getYYYYMMDD().equals("prev")) {
				date_tv.setText(String.valueOf(data.getMonth()) + "월");
			}else if(data.getYYYYMMDD().equals("next")) {
				date_tv.setText(String.valueOf(data.getMonth()) + "월");
			}else{
				day_tv.setText(data.getDayKR());
				// A day value of 1 gets the Sunday colour and 7 gets the Saturday colour; every
				// other value gets the weekday colour.
				if(data.getDay() == 1) {
					day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_sunday));
				}else if(data.getDay() == 7) {
					day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_saturday));
				}else {
					day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_weekday));
				}
				
				date_tv.setText(String.valueOf(data.getDate()));
				
				// A cell shows the selection marker when its date string equals selectedDate. That
				// is why selectDate rebuilds the adapter: it redraws the marker on the new cell.
				if(selectedDate.equals(data.getYYYYMMDD())) {
					date_iv.setVisibility(View.VISIBLE);
				}
			}
			
			// Every cell, including the edge cells, sends its clicks to the activity and is tagged
			// with its date string or "prev"/"next" for onClick to read.
			date_tv.setOnClickListener(PlayerPopupActivity.this);
			date_tv.setTag(data.getYYYYMMDD());	
		}
	}
}
