/*
 * Shows a popup game schedule: a horizontal strip of day cells for one month (calendar_hsv) and,
 * under it, the list of games for the selected day, loaded from the network. The methods share
 * mSchedule (the month model), today, selectedDate and two adapters. setToday,
 * setCalendarSelectedDate, selectDate and swipeDate update that state, rebuild the day-strip
 * adapter and call getEntries, whose callback builds the game list adapter; moveMonth only changes
 * the month shown in the strip. Team data must be loaded before the first setToday, because each
 * game row looks up team logos in TeamDataManager. Day cells send their clicks back to onClick,
 * with their date in the view tag.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.ActivityValidateCheck;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.custom.SHHorizontalScrollView;
import kr.co.telrira.redss.app.custom.calendar.MyGridViewCalendar;
import kr.co.telrira.redss.app.data.ScheduleData;
import kr.co.telrira.redss.app.data.ScheduleKboData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.network.SPORTS2INetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.Sport2i;
import kr.co.telrira.redss.app.util.Utils;

public class SchedulePopupActivity extends KBOActivity implements View.OnClickListener {
	TextView title_tv;
	/**
	 * Month model behind the strip. setToday and setCalendarSelectedDate replace it; moveMonth and
	 * swipeDate move it in place.
	 */
	ScheduleData mSchedule;
	TextView date_tv;
	TextView date_month_tv;
	/**
	 * Cells of the day strip. Besides real days, they can hold entries whose getYYYYMMDD is "prev"
	 * or "next" (see ScheduleViewHolder). createNewAdapter copies this list, so it must be rebuilt
	 * before that call.
	 */
	ArrayList<ScheduleData> mScheduleDatas;
	SHHorizontalScrollView calendar_hsv;
	ListView list_lv;
	JKListAdapter<ScheduleData> mListAdapter;
	/**
	 * changeToDefault compares this with selectedDate to decide whether the refresh button is
	 * shown. setCalendarSelectedDate sets it to the chosen date instead of the current date.
	 */
	String today;
	/**
	 * Passed to getEntries, to Sport2i and to the box score screen. ScheduleViewHolder compares it
	 * with each cell's getYYYYMMDD to place the selection marker, so it uses the same format as
	 * the cell tags.
	 */
	String selectedDate;
	LinearLayout nomatch_ll;

	//Kbo
	JKListAdapter<ScheduleKboData> mKboListAdapter;
	ArrayList<ScheduleKboData> mScheduleKboDatas;

	/**
	 * Passes every touch on the game list to a GestureDetector, so that a horizontal fling moves
	 * the selected day by one.
	 */
	class OnSwipeTouchListener implements View.OnTouchListener{
		private String TAG = "TranslatorSwipeTouch";
		// Gesture Detector
		private GestureDetector detector;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return detector.onTouchEvent(event);
		}
		// Horizontal flings move the selected date by one day
		class TranslatorGestureListener extends GestureDetector.SimpleOnGestureListener{
			/**
			 * A fling counts only when it travels more than 100 pixels and moves faster than 100
			 * pixels per second along its main axis.
			 */
			private final int GESTURE_THRESHOULD =100;
			private final int GESTURE_VELOCITY_THRESHOULD = 100;
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			@Override
			public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityx, float velocityy) {
				try {
					// Worked example: a fling from x=300 to x=120 gives diffx=-180. If |diffy| is
					// smaller and |velocityx| is above 100, onSwipeLeft runs, which calls
					// swipeDate(1) and shows the next day.
					float diffx = event2.getX() - event1.getX();
					float diffy = event2.getY() - event1.getY();
					if (Math.abs(diffx) > Math.abs(diffy)) {
						if (Math.abs(diffx) > GESTURE_THRESHOULD && Math.abs(velocityx) > GESTURE_VELOCITY_THRESHOULD) {
							if (diffx > 0) { onSwipeRight(); } 
							else { onSwipeLeft(); }
						}
					} else {
						if (Math.abs(diffy) > GESTURE_THRESHOULD && Math.abs(velocityy) > GESTURE_VELOCITY_THRESHOULD) {
							if (diffy > 0) { } else { }
						}
					}
				} catch (Exception exception) { Log.d(TAG, ""+exception.getMessage()); }
				// Returning false reports the fling as not consumed, even when it changed the day.
				return false;

			}
			/**
			 * A finger moving right steps back one day, and a finger moving left steps forward one
			 * day.
			 */
			public void onSwipeRight(){
				swipeDate(-1);
				Log.i(TAG, "Right");
			}
			public void onSwipeLeft(){
				swipeDate(1);
				Log.i(TAG, "Left");
			}
		}

		OnSwipeTouchListener(){ detector = new GestureDetector(new TranslatorGestureListener()); }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// All setup runs only when ActivityValidateCheck.isValidate() returns true. Otherwise no
		// content view is set and no data is loaded.
		if( ActivityValidateCheck.isValidate() ) {
			setContentView(R.layout.activity_schedule_popup);
			
			title_tv = (TextView)findViewById(R.id.popup_title_tv);
			title_tv.setText(getString(R.string.schedule_title));
			
			findViewById(R.id.popup_close_ib).setOnClickListener(this);
			findViewById(R.id.schedule_settoday).setOnClickListener(this);
			findViewById(R.id.schedule_refresh).setOnClickListener(this);
			findViewById(R.id.smsRelay_tv).setOnClickListener(this);
			findViewById(R.id.month_calendar_btn).setOnClickListener(this);
			findViewById(R.id.schedule_prev_btn).setOnClickListener(this);
			findViewById(R.id.schedule_next_btn).setOnClickListener(this);
			
			date_tv = (TextView)findViewById(R.id.date_tv);
			date_month_tv = (TextView)findViewById(R.id.date_month_tv);
			calendar_hsv = (SHHorizontalScrollView)findViewById(R.id.schedule_calendar_hsv);
			nomatch_ll = (LinearLayout)findViewById(R.id.schedule_no_match);
			
			list_lv = (ListView)findViewById(R.id.list_lv);
			// Swipes are caught on the game list, not on the day strip.
			list_lv.setOnTouchListener(new OnSwipeTouchListener());
			
			// With no teams loaded, the team list is fetched first behind a progress indicator,
			// and setToday runs only in the success callback. Game rows need the team entries for
			// their logos. If the fetch fails, a notice dialog is shown that finishes the
			// activity.
			if(TeamDataManager.getInstance().mAllTeams.size() == 0){
				JKIndicator.showDialog(this);
				TeamDataManager.getInstance().updateTeamData(new KBOHttpResponseHandler() {
					@Override
					public void onResult(int statusCode, Throwable outThrowable, boolean bError) {
						JKIndicator.hideDialog();
						if(bError) {
							Utils.noticeDialogWithFinish(SchedulePopupActivity.this, outThrowable.getMessage());
						} else {
							setToday();

							// The page-view statistic is sent in both branches, only after team
							// data is ready.
							KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(SchedulePopupActivity.this), "kbo_apppage_00018");
						}
					}
				});
			}else{
				setToday();
				
				KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00018");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every day cell in the strip uses the id date_tv, and its tag holds a date, "prev" or
		// "next" (set in ScheduleViewHolder.updateData). "prev" and "next" move the month; any
		// other tag selects that day.
		switch (v.getId()) {
		case R.id.date_tv:
			if(v.getTag().equals("prev")) moveMonth(-1);
			else if(v.getTag().equals("next")) moveMonth(1);
			else {
				selectDate(v.getTag().toString());
				Log.e("test", v.getTag().toString());
			}
			break;
		case R.id.month_calendar_btn:
			MyGridViewCalendar myGridViewCalendar = new MyGridViewCalendar(this, this);
			myGridViewCalendar.show();
			break;
		case R.id.schedule_prev_btn:
			moveMonth(-1);
			break;
		case R.id.schedule_next_btn:
			moveMonth(1);
			break;
		case R.id.schedule_settoday:
			setToday();
			break;
		case R.id.schedule_refresh:
			// Reloads the games for the current selection. changeToDefault shows this button only
			// when selectedDate equals today.
			getEntries(selectedDate);
			break;
		case R.id.smsRelay_tv:
			Sport2i.sport2i(this, "today", selectedDate);
			break;
		case R.id.popup_close_ib:
			finish();
			break;
		}
	}
	
	/**
	 * Resets everything to the current day. The order matters: today and selectedDate must be set
	 * before changeToDefault reads them, and mScheduleDatas must be rebuilt before
	 * createNewAdapter copies it. The strip is scrolled only after its new adapter is set.
	 */
	public void setToday(){
		mSchedule = new ScheduleData(); 
		today = mSchedule.getToday();
		selectedDate = mSchedule.getToday();
		changeToDefault();
		mScheduleDatas = mSchedule.getCalendar(mSchedule.getmCalendar());
		createNewAdapter();
		// Scrolls the strip to the position given by the model's getDate().
		calendar_hsv.ScrollTo(this, mSchedule.getDate());
		
		getEntries(selectedDate);
		
		title_tv.setText(mSchedule.getTitleString());
		date_tv.setText(mSchedule.getTodayString(selectedDate));
		date_month_tv.setText(mSchedule.getMonthString(selectedDate));
	}
	
	/**
	 * Works like setToday, but for a date chosen elsewhere. today is set to that date, so
	 * changeToDefault treats the chosen day as the refreshable one when getSelectedDay returns the
	 * same string. selectedDate is derived from it through getSelectedDay.
	 */
	public void setCalendarSelectedDate(String date){
		mSchedule = new ScheduleData(); 
		today = date;
		selectedDate = mSchedule.getSelectedDay(date);
		changeToDefault();
		mScheduleDatas = mSchedule.getCalendar(mSchedule.getmCalendar());
		createNewAdapter();
		calendar_hsv.ScrollTo(this, mSchedule.getDate());
		
		getEntries(selectedDate);
		
		title_tv.setText(mSchedule.getTitleString());
		date_tv.setText(mSchedule.getTodayString(selectedDate));
		date_month_tv.setText(mSchedule.getMonthString(selectedDate));
	}
	
	//click day -> get list -> selected day
	public void selectDate(String date){
		selectedDate = date;
		changeToDefault();
		createNewAdapter();

		getEntries(selectedDate);
		
		date_tv.setText(mSchedule.getTodayString(selectedDate));
		date_month_tv.setText(mSchedule.getMonthString(selectedDate));
	}
	
	/**
	 * day is +1 or -1. endDay (days in the model's month) and date are read before getSwipeDay is
	 * called, and the month-boundary tests use those values.
	 */
	public void swipeDate(int day){
		int endDay = mSchedule.getActualMaximum();
		int date = mSchedule.getDate();
		
		selectedDate = mSchedule.getSwipeDay(day);
		// Example: if date is 1 and day is -1, the model moves back a month and the strip scrolls
		// to the position the model's getDate() gives.
		if(day == -1 && 1 == date){// swiping back past the first day of the month
			mSchedule.getMoveMonth(-1);
			mScheduleDatas = mSchedule.getCalendar(mSchedule.getmCalendar());
			title_tv.setText(mSchedule.getTitleString());
			changeToDefault();
			createNewAdapter();
			mSchedule.getDate();
			calendar_hsv.ScrollTo(this, mSchedule.getDate());
		}else if(day == 1 && endDay == date){// swiping forward past the last day of the month
			mSchedule.getMoveMonth(1);
			mScheduleDatas = mSchedule.getCalendar(mSchedule.getmCalendar());
			title_tv.setText(mSchedule.getTitleString());
			changeToDefault();
			createNewAdapter();
			calendar_hsv.ScrollTo(this, 0);
		}else{
			// Inside the month the strip scrolls one cell from the old date. For example, going
			// from date 14 with day=1 scrolls to position 15.
			if(day == 1){
				changeToDefault();
				createNewAdapter();
				calendar_hsv.ScrollTo(this, mSchedule.getDate()+1);
			}else{
				changeToDefault();
				createNewAdapter();
				calendar_hsv.ScrollTo(this, mSchedule.getDate()-1);
			}
		}
		
		// Every branch reloads the games for the new selectedDate and updates the header texts.
		getEntries(selectedDate);
		
		date_tv.setText(mSchedule.getTodayString(selectedDate));
		date_month_tv.setText(mSchedule.getMonthString(selectedDate));
	}
	
	/**
	 * Changes only the month shown in the strip. selectedDate, the game list and the refresh
	 * button stay as they are. Because of that, date_month_tv uses the model's own month
	 * (getMonthString with no argument) instead of selectedDate.
	 */
	public void moveMonth(int move){
		mSchedule.getMoveMonth(move);
		mScheduleDatas = mSchedule.getCalendar(mSchedule.getmCalendar());
		title_tv.setText(mSchedule.getTitleString());
		createNewAdapter();
		
		calendar_hsv.ScrollTo(this, 0);
		date_month_tv.setText(mSchedule.getMonthString());
	}
	
	/**
	 * Does nothing until a calendar list exists. The adapter gets its own ArrayList copy of the
	 * cells. It is recreated on every selection change, because each cell reads selectedDate when
	 * it is bound.
	 */
	private void createNewAdapter(){
		if(mScheduleDatas == null) return;
		ArrayList<ScheduleData> schedule = new ArrayList<ScheduleData>(mScheduleDatas);
		mListAdapter = new JKListAdapter<ScheduleData>(this,schedule, new JKSimpleHolderInterface<ScheduleData>() {
			@Override
			public View getLayoutView(ScheduleData datas, LayoutInflater inflater, ViewGroup parent) {
				return inflater.inflate(R.layout.listitem_schedule_calendar, parent, false);
			}
			@Override
			public JKViewHolder<ScheduleData> createViewHolder(ScheduleData datas) {
		    	return new ScheduleViewHolder();
			}
		});
		// The strip is given the application context, not the activity.
		calendar_hsv.setAdapter(getApplicationContext(), mListAdapter);
	}

	//KboGetEntries
	public void getEntries(String getDate)
	{
		mScheduleKboDatas = new ArrayList<ScheduleKboData>();
		SPORTS2INetwork.blockRequest(this).entries(getDate, new KBOHttpResponseHandler() {
			@Override
			public void onResult(int statusCode, Throwable outThrowable, boolean bError) {

				if(bError) {
					Utils.noticeDialog(SchedulePopupActivity.this, outThrowable.getMessage());
				} else {
					// Parses the handler's result body into game entries and rebuilds the list,
					// which also decides whether the no-match panel is shown.
					mScheduleKboDatas = ScheduleKboData.parseArray(getResult());
					createKboNewAdapter();
				}
			}
		});
	}

	/**
	 * Each row's holder calls mKboListAdapter.getCount(), so the field must be assigned before the
	 * list binds any row.
	 */
	private void createKboNewAdapter(){
		if(mScheduleKboDatas == null) return;
		ArrayList<ScheduleKboData> schedule = new ArrayList<ScheduleKboData>(mScheduleKboDatas);

		mKboListAdapter = new JKListAdapter<ScheduleKboData>(this,schedule, new JKSimpleHolderInterface<ScheduleKboData>() {
			@Override
			public View getLayoutView(ScheduleKboData datas, LayoutInflater inflater, ViewGroup parent) {
				return inflater.inflate(R.layout.listitem_schedule_before, parent, false);
			}
				@Override
				public JKViewHolder<ScheduleKboData> createViewHolder(ScheduleKboData datas) {
					return new KboScheduleViewHolder();
				}
			});
		list_lv.setAdapter(mKboListAdapter);
		// nomatch_ll is only made visible here. changeToDefault hides it again before the next
		// load.
		if(mKboListAdapter.isEmpty()){
			nomatch_ll.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Binds one cell of the day strip. It also sets the cell's tag, which onClick uses to tell a
	 * month-change cell from a day cell.
	 */
	public class ScheduleViewHolder extends JKViewHolder<ScheduleData> {
		TextView day_tv;
		TextView date_tv;
		ImageView date_iv;
		
		@Override
		public void initView(View targetView, int position) {
			day_tv = (TextView)targetView.findViewById(R.id.day_tv);
			date_tv = (TextView)targetView.findViewById(R.id.date_tv);
			date_iv = (ImageView)targetView.findViewById(R.id.date_iv);
		}

		@Override
		public void updateData(final ScheduleData datas, final int position) {
			// Cells tagged "prev" and "next" show only a month number with a fixed suffix. They
			// act as month navigation buttons through onClick.
			if(datas.getYYYYMMDD().equals("prev")){
				date_tv.setText(String.valueOf(datas.getMonth())+"\uc6d4");
			}else if(datas.getYYYYMMDD().equals("next")){
				date_tv.setText(String.valueOf(datas.getMonth())+"\uc6d4");
			}else{
				day_tv.setText(datas.getDayKR());
				// getDay() chooses the day label colour: 1 gets schedule_calendar_sunday, 7 gets
				// schedule_calendar_saturday, and any other value gets schedule_calendar_weekday.
				if(datas.getDay() == 1){
					day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_sunday));
				}else if(datas.getDay() == 7){
					day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_saturday));
				}else{
					day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_weekday));
				}
				date_tv.setText(String.valueOf(datas.getDate()));
				// The selection image is shown only on the cell whose tag equals selectedDate.
				if(selectedDate.equals(datas.getYYYYMMDD()))
					date_iv.setVisibility(View.VISIBLE);
			}

			
			// The activity is the click listener for every cell, and the tag set here is what
			// onClick reads.
			date_tv.setOnClickListener(SchedulePopupActivity.this);
			date_tv.setTag(datas.getYYYYMMDD());
		}
	}
	
	/**
	 * Hides the no-match panel and shows the refresh button only while the selected day equals
	 * today. today must already be set, which setToday or setCalendarSelectedDate does before any
	 * other caller runs.
	 */
	public void changeToDefault(){
		nomatch_ll.setVisibility(View.GONE);
		if(today.equals(selectedDate)){
			findViewById(R.id.schedule_refresh).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.schedule_refresh).setVisibility(View.GONE);
		}
	}

	//Kbo part
	public class KboScheduleViewHolder extends JKViewHolder<ScheduleKboData> {
		LinearLayout hwin_ll, hlose_ll, hsave_ll;
		TextView hwin_pname_tv, hlose_pname_tv, hsave_pname_tv;
		
		LinearLayout vwin_ll, vlose_ll, vsave_ll;
		TextView vwin_pname_tv, vlose_pname_tv, vsave_pname_tv;
		
		LinearLayout vbname_ll, hbname_ll;
		LinearLayout vename_ll, hename_ll;
		TextView hptype_tv, vptype_tv;
		TextView hpname_tv, vpname_tv;
		LinearLayout vscore_ll, hscore_ll;
		TextView vbscore_tv, hbscore_tv;
		TextView hscore_tv, vscore_tv;
		TextView gtime_tv;
		TextView stadium_tv;
		TextView state_tv;//STATE
		ImageView hlogo_iv, vlogo_iv;
		TextView tvinfo_tv;
		LinearLayout game_on_ll, game_cancel_ll;
		ImageView game_cancel_iv;
		ImageView highlight_iv, game_review__iv;
		View bottomline_vw;
		FrameLayout game_didale_info_layout;
		
		@Override
		public void initView(View targetView, int position) {
			hwin_ll = (LinearLayout)targetView.findViewById(R.id.schedule_hwin);
			hlose_ll = (LinearLayout)targetView.findViewById(R.id.schedule_hlose);
			hsave_ll = (LinearLayout)targetView.findViewById(R.id.schedule_hsave);
			hwin_pname_tv = (TextView)targetView.findViewById(R.id.schedule_hwin_pname);
			hlose_pname_tv = (TextView)targetView.findViewById(R.id.schedule_hlose_pname);
			hsave_pname_tv = (TextView)targetView.findViewById(R.id.schedule_hsave_pname);
			
			vwin_ll = (LinearLayout)targetView.findViewById(R.id.schedule_vwin);
			vlose_ll = (LinearLayout)targetView.findViewById(R.id.schedule_vlose);
			vsave_ll = (LinearLayout)targetView.findViewById(R.id.schedule_vsave);
			vwin_pname_tv = (TextView)targetView.findViewById(R.id.schedule_vwin_pname);
			vlose_pname_tv = (TextView)targetView.findViewById(R.id.schedule_vlose_pname);
			vsave_pname_tv = (TextView)targetView.findViewById(R.id.schedule_vsave_pname);
			
			vbname_ll = (LinearLayout)targetView.findViewById(R.id.vbname_ll);
			hbname_ll = (LinearLayout)targetView.findViewById(R.id.hbname_ll);
			vename_ll = (LinearLayout)targetView.findViewById(R.id.vename_ll);
			hename_ll = (LinearLayout)targetView.findViewById(R.id.hename_ll);
			
			hptype_tv = (TextView)targetView.findViewById(R.id.schedule_hptype);
			vptype_tv = (TextView)targetView.findViewById(R.id.schedule_vptype);
			hpname_tv = (TextView)targetView.findViewById(R.id.schedule_hpname);
			vpname_tv = (TextView)targetView.findViewById(R.id.schedule_vpname);
			
			vscore_ll = (LinearLayout)targetView.findViewById(R.id.vbscore_ll);
			hscore_ll = (LinearLayout)targetView.findViewById(R.id.hbscore_ll);
			vbscore_tv = (TextView)targetView.findViewById(R.id.schedule_vbscore);
			hbscore_tv = (TextView)targetView.findViewById(R.id.schedule_hbscore);
			hscore_tv = (TextView)targetView.findViewById(R.id.schedule_hscore);
			vscore_tv = (TextView)targetView.findViewById(R.id.schedule_vscore);
			
			gtime_tv = (TextView)targetView.findViewById(R.id.schedule_gtime);
			stadium_tv = (TextView)targetView.findViewById(R.id.schedule_stadium);
			state_tv = (TextView)targetView.findViewById(R.id.state_tv);
			hlogo_iv = (ImageView)targetView.findViewById(R.id.schedule_hlogo);
			vlogo_iv = (ImageView)targetView.findViewById(R.id.schedule_vlogo);
			tvinfo_tv = (TextView)targetView.findViewById(R.id.tvinfo_tv);
			game_on_ll = (LinearLayout)targetView.findViewById(R.id.game_on_ll);
			game_cancel_ll = (LinearLayout)targetView.findViewById(R.id.game_cancel_ll);
			game_cancel_iv = (ImageView)targetView.findViewById(R.id.game_cancel_iv);
			highlight_iv = (ImageView)targetView.findViewById(R.id.highlight_iv);
			
			game_review__iv = (ImageView)targetView.findViewById(R.id.game_review_iv);
			bottomline_vw = targetView.findViewById(R.id.bottomline_vw);
			game_didale_info_layout = (FrameLayout)targetView.findViewById(R.id.game_didale_info_layout);
		}

		@Override
		public void updateData(final ScheduleKboData data, final int position) {

			TeamDataManager tdm = TeamDataManager.getInstance();//get data
			// The home and visiting teams are looked up by their spcode through getIndexFromCode.
			// This relies on the team list loaded in onCreate.
			TeamDataManager.TeamData tdh = tdm.mAllTeams.get(tdm.getIndexFromCode(data.getHOME_KEY(), "spcode"));//home
			tdh.adjustTeamLogo(hlogo_iv);
			TeamDataManager.TeamData tdv = tdm.mAllTeams.get(tdm.getIndexFromCode(data.getVISIT_KEY(), "spcode"));//visit
			tdv.adjustTeamLogo(vlogo_iv);
			
			//set Default values
			vscore_ll.setVisibility(View.GONE);
			hscore_ll.setVisibility(View.GONE);
			
			vptype_tv.setText("");
			hptype_tv.setText("");
			vpname_tv.setText("");
			hpname_tv.setText("");

			hscore_tv.setText("");
			vscore_tv.setText("");

			vwin_ll.setVisibility(View.GONE);
			vlose_ll.setVisibility(View.GONE);
			vsave_ll.setVisibility(View.GONE);
			
			vwin_pname_tv.setText("");
			vlose_pname_tv.setText("");
			vsave_pname_tv.setText("");
			
			hwin_ll.setVisibility(View.GONE);
			hlose_ll.setVisibility(View.GONE);
			hsave_ll.setVisibility(View.GONE);
			
			hwin_pname_tv.setText("");
			hlose_pname_tv.setText("");
			hsave_pname_tv.setText("");
			
			vbname_ll.setVisibility(View.GONE);
			hbname_ll.setVisibility(View.GONE);
			vename_ll.setVisibility(View.GONE);
			hename_ll.setVisibility(View.GONE);
			
			gtime_tv.setText(data.getGTIME());
			stadium_tv.setText(data.getSTADIUM());
			state_tv.setTextColor(getResources().getColor(R.color.schedule_state));
			state_tv.setText("");

			tvinfo_tv.setVisibility(View.GONE);
			game_on_ll.setVisibility(View.GONE);
			game_cancel_ll.setVisibility(View.GONE);
			highlight_iv.setVisibility(View.GONE);
			game_review__iv.setVisibility(View.GONE);
			
			bottomline_vw.setVisibility(View.GONE);
			// The bottom divider is shown only on the last row of the list.
			if(mKboListAdapter.getCount()-1 == position){
				bottomline_vw.setVisibility(View.VISIBLE);
			}
			//set value when condition equals
			if("0".equals(data.getGAME_STATUS())){
				state_tv.setText(getResources().getText(R.string.schedule_status_0));
				game_on_ll.setVisibility(View.VISIBLE);
				vscore_ll.setVisibility(View.VISIBLE);
				hscore_ll.setVisibility(View.VISIBLE);
				tvinfo_tv.setVisibility(View.VISIBLE);
				tvinfo_tv.setText(data.getBROADCASTER());
				vbname_ll.setVisibility(View.VISIBLE);
				hbname_ll.setVisibility(View.VISIBLE);

				vptype_tv.setText("\uc120\ubc1c");
				hptype_tv.setText("\uc120\ubc1c");
				vpname_tv.setText(data.getVPNAME());
				hpname_tv.setText(data.getHPNAME());
				vscore_ll.setVisibility(View.VISIBLE);
				hscore_ll.setVisibility(View.VISIBLE);
				vbscore_tv.setText(data.getVPRECORD());
				hbscore_tv.setText(data.getHPRECORD());
			}else if("1".equals(data.getGAME_STATUS())){
				// Status "1": the state text is the inning number followed by one of two fixed
				// suffixes, chosen by whether getTB_SC() is "T". The current runs are shown, and
				// the state label gets the selected colour.
				state_tv.setText(data.getINN_NO()+"\ud68c"+("T".equals(data.getTB_SC())? "\ucd08" : "\ub9d0"));
				state_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_selected));
				game_on_ll.setVisibility(View.VISIBLE);
				hscore_tv.setText(data.getHRUN());
				vscore_tv.setText(data.getVRUN());
				
				tvinfo_tv.setVisibility(View.VISIBLE);
				tvinfo_tv.setText(data.getBROADCASTER());
				vbname_ll.setVisibility(View.VISIBLE);
				hbname_ll.setVisibility(View.VISIBLE);
				
				vptype_tv.setText("\ud22c\uc218");
				hptype_tv.setText("\ud22c\uc218");
				hpname_tv.setText(data.getHPNAME());
				vpname_tv.setText(data.getVPNAME());
				// Runs are parsed with Integer.valueOf. The side with more runs gets
				// schedule_win_team_score, and the other side gets schedule_default_team_score.
				if(Integer.valueOf(data.getHRUN()) > Integer.valueOf(data.getVRUN())){
					hscore_tv.setTextColor(getResources().getColor(R.color.schedule_win_team_score));
					vscore_tv.setTextColor(getResources().getColor(R.color.schedule_default_team_score));
				}else if(Integer.valueOf(data.getHRUN()) < Integer.valueOf(data.getVRUN())){
					hscore_tv.setTextColor(getResources().getColor(R.color.schedule_default_team_score));
					vscore_tv.setTextColor(getResources().getColor(R.color.schedule_win_team_score));
				}
			}else if("2".equals(data.getGAME_STATUS())){
				// Status "2": final scores and season records are shown, along with the box score
				// button and, when present, the highlight button.
				state_tv.setText(getResources().getText(R.string.schedule_status_2));
				game_on_ll.setVisibility(View.VISIBLE);
				hscore_tv.setText(data.getHRUN());
				vscore_tv.setText(data.getVRUN());
				tvinfo_tv.setVisibility(View.GONE);
				vscore_ll.setVisibility(View.VISIBLE);
				hscore_ll.setVisibility(View.VISIBLE);
				vename_ll.setVisibility(View.VISIBLE);
				hename_ll.setVisibility(View.VISIBLE);
				
				// When the home side has more runs, the win and save pitchers appear on the home
				// side and the losing pitcher on the visiting side. The next branch mirrors this
				// when the visiting side wins. Each name appears only when its has... check
				// passes.
				if(Integer.valueOf(data.getHRUN()) > Integer.valueOf(data.getVRUN())){
					hscore_tv.setTextColor(getResources().getColor(R.color.schedule_win_team_score));
					vscore_tv.setTextColor(getResources().getColor(R.color.schedule_default_team_score));
					
					if(data.hasWPNAME()){
						hwin_ll.setVisibility(View.VISIBLE);
						hwin_pname_tv.setText(data.getWPNAME());
					}
					if(data.hasSPNAME()){
						hsave_ll.setVisibility(View.VISIBLE);
						hsave_pname_tv.setText(data.getSPNAME());
					}
					if(data.hasLPNAME()){
						vlose_ll.setVisibility(View.VISIBLE);
						vlose_pname_tv.setText(data.getLPNAME());
					}
					
				}else if(Integer.valueOf(data.getHRUN()) < Integer.valueOf(data.getVRUN())){
					hscore_tv.setTextColor(getResources().getColor(R.color.schedule_default_team_score));
					vscore_tv.setTextColor(getResources().getColor(R.color.schedule_win_team_score));
					if(data.hasWPNAME()){
						vwin_ll.setVisibility(View.VISIBLE);
						vwin_pname_tv.setText(data.getWPNAME());
					}
					if(data.hasSPNAME()){
						vsave_ll.setVisibility(View.VISIBLE);
						vsave_pname_tv.setText(data.getSPNAME());
					}
					if(data.hasLPNAME()){
						hlose_ll.setVisibility(View.VISIBLE);
						hlose_pname_tv.setText(data.getLPNAME());
					}
				}
				
				vbscore_tv.setText(data.getVRECORD());
				hbscore_tv.setText(data.getHRECORD());

				game_review__iv.setVisibility(View.VISIBLE);
				game_review__iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// selectedDate is read when the button is clicked, not when the row was
						// bound, and it is sent together with the game key to BoxScoreActivity.
						String gameDate = selectedDate;
						String gameKey = data.getGMKEY();
						Intent intent = new Intent(SchedulePopupActivity.this, BoxScoreActivity.class);
						intent.putExtra("gameDate", gameDate);
						intent.putExtra("gameKey", gameKey);
						startActivity(intent);
					}
				});
				//set highlight icon
				if(data.hasHIGHLIGHT_URL()) {
					highlight_iv.setVisibility(View.VISIBLE);
					highlight_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The highlight URL and its index are passed to IntentHelper to open
							// the video.
							IntentHelper.showYouTube(SchedulePopupActivity.this, data.getHIGHLIGHT_URL(), data.getHIGHLIGHT_IDX());
						}
					});
				}
			}else if("3".equals(data.getGAME_STATUS())){
				// Status "3": the cancel panel is shown, the game time is cleared, and the stadium
				// field shows the cancel reason instead. When a cancel icon URL is present, the
				// icon is loaded with the universal image loader.
				game_cancel_ll.setVisibility(View.VISIBLE);
				gtime_tv.setText("");
				stadium_tv.setText(data.getCANCELREASON());
				if(data.hasCANCELICONURL())
					ImageLoader.getInstance().displayImage(data.getCANCELICONURL(), game_cancel_iv, AUILHelper.getDisplayOption(0, true, true));
			}
			
		}
	}

}
