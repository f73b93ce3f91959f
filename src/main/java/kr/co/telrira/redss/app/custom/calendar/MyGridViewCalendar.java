/*
 * Builds its whole layout in code: a header with previous and next buttons around a month title, a
 * weekday row, and a seven-column GridView fed by the inner DayAdapter. mMonth always holds
 * midnight of day 1 of the month on screen. The buttons move it by one month, and updateMonth
 * refreshes the title and the grid. DayAdapter works out every cell from mMonth on each call, so
 * no per-month list is kept.
 */
package kr.co.telrira.redss.app.custom.calendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.scene.SchedulePopupActivity;

/**
 * Month grid date picker. A tapped day is handed to
 * SchedulePopupActivity.setCalendarSelectedDate as yyyyMMdd and the dialog closes.
 */
public class MyGridViewCalendar extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Sunday comes first, matching column 0 in weekColor and the blank count in
	 * DayAdapter.leadingBlanks.
	 */
	static final String[] WEEK = new String[]{"일", "월", "화", "수", "목", "금", "토"};

	SchedulePopupActivity mActivity;
	Calendar mMonth;
	String mToday;

	TextView mTitle_tv;
	GridView mGrid_gv;
	Button mPrev_bt;
	Button mNext_bt;
	DayAdapter mAdapter;

	public MyGridViewCalendar(Context context, SchedulePopupActivity activity) {
		super(context);
		mActivity = activity;

		Calendar today = Calendar.getInstance();
		// Same yyyyMMdd form as DayAdapter.getItem, so equal strings mark today's cell.
		mToday = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
		mMonth = Calendar.getInstance();
		// clear zeroes the time fields, so after set mMonth is exactly day 1 of the current month.
		mMonth.clear();
		mMonth.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createView(context));
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Must follow setContentView, since updateMonth uses mTitle_tv and mAdapter, which
		// createView makes.
		updateMonth();
	}

	private int dp(Context context, int value) {
		// Rounds dp to the nearest pixel. 40 dp at density 1.5 gives 60 + 0.5, which truncates to
		// 60 px.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private int weekColor(Context context, int column) {
		if (column == 0) {
			return context.getResources().getColor(R.color.schedule_calendar_sunday);
		} else if (column == 6) {
			return context.getResources().getColor(R.color.schedule_calendar_saturday);
		}
		return context.getResources().getColor(R.color.schedule_calendar_weekday);
	}

	private View createView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(dp(context, 10), dp(context, 10), dp(context, 10), dp(context, 10));

		// 이전 달 / yyyy년 M월 / 다음 달
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);

		mPrev_bt = new Button(context);
		mPrev_bt.setText("◀");
		mPrev_bt.setOnClickListener(this);
		header.addView(mPrev_bt, new LinearLayout.LayoutParams(dp(context, 48), ViewGroup.LayoutParams.WRAP_CONTENT));

		mTitle_tv = new TextView(context);
		mTitle_tv.setGravity(Gravity.CENTER);
		mTitle_tv.setTextColor(Color.BLACK);
		mTitle_tv.setTextSize(18);
		mTitle_tv.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(mTitle_tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		mNext_bt = new Button(context);
		mNext_bt.setText("▶");
		mNext_bt.setOnClickListener(this);
		header.addView(mNext_bt, new LinearLayout.LayoutParams(dp(context, 48), ViewGroup.LayoutParams.WRAP_CONTENT));

		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout week = new LinearLayout(context);
		week.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < WEEK.length; i++) {
			TextView day_tv = new TextView(context);
			day_tv.setText(WEEK[i]);
			day_tv.setGravity(Gravity.CENTER);
			day_tv.setTextColor(weekColor(context, i));
			week.addView(day_tv, new LinearLayout.LayoutParams(0, dp(context, 30), 1f));
		}
		root.addView(week, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mGrid_gv = new GridView(context);
		mGrid_gv.setNumColumns(7);
		mGrid_gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGrid_gv.setOnItemClickListener(this);
		mAdapter = new DayAdapter();
		mGrid_gv.setAdapter(mAdapter);
		// 6 weeks at most
		root.addView(mGrid_gv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 40) * 6));

		return root;
	}

	private void updateMonth() {
		// Calendar.MONTH is zero-based, hence the +1 for display.
		mTitle_tv.setText(String.format("%d년 %d월", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == mPrev_bt) {
			// Calendar.add carries into the year, so stepping back from the first month shows the
			// last month of the previous year.
			mMonth.add(Calendar.MONTH, -1);
			updateMonth();
		} else if (v == mNext_bt) {
			mMonth.add(Calendar.MONTH, 1);
			updateMonth();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String date = mAdapter.getItem(position);
		// Blank cells have no date. isEnabled already reports them as disabled, and this guard
		// covers any click that still arrives.
		if (date == null) {
			return;
		}
		// Dismissed before the date is handed on, so the activity receives it with the dialog
		// already closing.
		dismiss();
		if (mActivity != null) {
			mActivity.setCalendarSelectedDate(date);
		}
	}

	/**
	 * Blank cells up to the first weekday of the month, then one cell per day; items are
	 * yyyyMMdd, null for blanks.
	 */
	class DayAdapter extends BaseAdapter {
		int leadingBlanks() {
			// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so a month starting on a Wednesday (4)
			// gets 3 blanks. This holds only while mMonth stays on day 1.
			return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		int days() {
			return mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public int getCount() {
			int cells = leadingBlanks() + days();
			// Rounds up to whole weeks. 3 blanks plus 31 days is 34 cells, and (34 + 6) / 7 = 5
			// rows give 35 cells. The most is 6 + 31 = 37, which rounds up to 42, six rows.
			return ((cells + 6) / 7) * 7;
		}

		@Override
		public String getItem(int position) {
			// With 3 blanks, position 3 maps to day 1. Positions 0-2 and those past the last day
			// give null.
			int day = position - leadingBlanks() + 1;
			if (day < 1 || day > days()) {
				return null;
			}
			// Zero-padded, so month index 2 and day 5 give MM "03" and dd "05".
			return String.format("%04d%02d%02d", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1, day);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position) != null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			TextView date_tv = (TextView) convertView;
			if (date_tv == null) {
				date_tv = new TextView(context);
				date_tv.setGravity(Gravity.CENTER);
				date_tv.setTextSize(15);
				date_tv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 40)));
			}

			String date = getItem(position);
			if (date == null) {
				// Recycled cells may have shown a date, so the blank state resets the text,
				// background and typeface.
				date_tv.setText("");
				date_tv.setBackgroundColor(Color.TRANSPARENT);
				date_tv.setTypeface(Typeface.DEFAULT);
			} else {
				// substring(6) is dd, and parseInt drops the leading zero, so "05" shows as 5.
				date_tv.setText(String.valueOf(Integer.parseInt(date.substring(6))));
				// position % 7 is the grid column, so the weekday colors of the header carry down
				// to the dates.
				date_tv.setTextColor(weekColor(context, position % 7));
				boolean today = date.equals(mToday);
				date_tv.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				// Today's cell gets bold text on a light tint. Every other cell is reset to
				// transparent for recycled views.
				date_tv.setBackgroundColor(today ? 0xFFE6EEF8 : Color.TRANSPARENT);
			}
			return date_tv;
		}
	}
}
