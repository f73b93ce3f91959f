/*
 * Shows a popup with a horizontally scrolling day strip for one month, a web view listing quiz
 * pages for the selected day, and a rolling ad banner. onCreate wires the header, the month arrows
 * and the today button to onClick, then calls setToday, which builds a ScheduleData for the
 * current date and fills the strip. Each strip cell's date text carries its getYYYYMMDD value (or
 * "prev"/"next") as a tag, so a cell tap comes back through onClick under R.id.date_tv and is
 * routed to moveMonth or selectDate. mSchedule holds the displayed month, while today and
 * selectedDate drive the today button image and the cell marker; setToday must run before
 * moveMonth or changeToDefault, because those read fields it fills.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.BannerAdapter;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.custom.JKBannerLayout;
import kr.co.telrira.redss.app.custom.SHHorizontalScrollView;
import kr.co.telrira.redss.app.data.AdvertiseData;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.ScheduleData;

public class TenofkboPopupActivity extends KBOWebActivity implements View.OnClickListener {

    /**
     * Days of the displayed month as returned by ScheduleData.getCalendar; createNewAdapter copies
     * it into a fresh list on each rebuild.
     */
    ArrayList<ScheduleData> mScheduleDatas;

    // 현재 년월 표시
    TextView date_tv;
    // 날짜 달력
    SHHorizontalScrollView calendar_hsv;

    /**
     * Holds the month being displayed; moveMonth shifts it in place and setToday replaces it.
     */
    ScheduleData mSchedule;
    JKListAdapter<ScheduleData> mListAdapter;

    JKBannerLayout banner_rl;

    /**
     * Both are compared by equals with each cell's getYYYYMMDD value and with each other, so they
     * must share that format.
     */
    String today;
    String selectedDate;

    @Override
    public int getLayoutResID() {
        return R.layout.activity_tenofkbo_popup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // header
        ( (TextView)findViewById(R.id.popup_title_tv)).setText(getString(R.string.etcmenu_tok));

        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        //달력 schedule

        findViewById(R.id.schedule_arrow_left_ib).setOnClickListener(this);
        findViewById(R.id.schedule_arrow_right_ib).setOnClickListener(this);
        findViewById(R.id.fanzon_settoday).setOnClickListener(this);

        date_tv = (TextView) findViewById(R.id.date_tv);
        calendar_hsv = (SHHorizontalScrollView) findViewById(R.id.schedule_calendar_hsv);

        mWebView.setProgressBar((ProgressBar) findViewById(R.id.webloading_pb));

        // Must run after date_tv and calendar_hsv are looked up, since it writes into both.
        setToday();

        // 광고배너
        banner_rl = (JKBannerLayout) findViewById(R.id.banner_rl);
        // Each callback fetches the tok-popup banner list from the manager again, so the count and
        // the pager come from the list as it stands at that call.
        banner_rl.setBannerInterface(new JKBannerLayout.OnBannerInterface() {

            @Override
            public FragmentPagerAdapter getPagerAdapter() {
                ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("tok-popup");
                return new BannerAdapter(getSupportFragmentManager(), banner);
            }

            @Override
            public int getBannerCount() {
                ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("tok-popup");
                return banner.size();
            }
        });
        banner_rl.updateBanner();
        banner_rl.startBannerRolling();

        ArrayList<AdvertiseData> banner = AdvertiseManager.getInstance().getBanners("tok-popup");

        // Only the first banner's view is reported; with an empty list nothing is recorded.
        if(banner.size() > 0) {
            AdvertiseData adData = banner.get(0);
            adData.updateViewStats(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_close_ib:
                finish();
                break;
            // Strip cells: the tag set in ScheduleViewHolder.updateData decides the action; the
            // "prev" and "next" edge cells change month, and any other tag is taken as a date.
            case R.id.date_tv:
                if (v.getTag().equals("prev")) {
                    moveMonth(-1);
                } else if (v.getTag().equals("next")) {
                    moveMonth(1);
                } else {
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
        }
    }

    /**
     * Resets to the current date: a new ScheduleData, today and selectedDate both set from it, the
     * strip rebuilt and scrolled to the day, and the web view loaded with that date's quiz list.
     */
    public void setToday() {
        mSchedule = new ScheduleData();
        today = mSchedule.getToday();
        selectedDate = mSchedule.getToday();

        changeToDefault();

        date_tv.setText(mSchedule.getYYYYMM());
        mScheduleDatas = ScheduleData.getCalendar(mSchedule.getmCalendar());
        createNewAdapter();

        int date = mSchedule.getDate();
        // The strip is asked for day number plus one, e.g. on the 15th it scrolls to position 16.
        calendar_hsv.ScrollTo(this, date + 1);

        mWebView.loadUrl("http://admin.quiz.example/kbo_admin/src/client/client.quizList.php?date=" + selectedDate);
    }

    /**
     * Marks a tapped day: the today button image is refreshed and the adapter rebuilt so
     * updateData redraws the selection marker, then the quiz list reloads for that date; the
     * displayed month stays as it is.
     */
    public void selectDate(String date) {
        selectedDate = date;

        changeToDefault();

        createNewAdapter();
        mWebView.loadUrl("http://admin.quiz.example/kbo_admin/src/client/client.quizList.php?date=" + selectedDate);
    }

    /**
     * Shifts mSchedule by move months (-1 back, 1 forward), rebuilds the strip and scrolls it to
     * its start; selectedDate and the web view keep their earlier date.
     */
    public void moveMonth(int move) {
        mSchedule.getMoveMonth(move);

        date_tv.setText(mSchedule.getYYYYMM());
        mScheduleDatas = ScheduleData.getCalendar(mSchedule.getmCalendar());
        createNewAdapter();

        calendar_hsv.ScrollTo(this, 0);
    }

    /**
     * Builds a new adapter over a copy of mScheduleDatas and hands it to the strip; when
     * getCalendar returned null nothing happens and the previous adapter stays.
     */
    private void createNewAdapter() {

        if(mScheduleDatas != null) {
            ArrayList<ScheduleData> schedule = new ArrayList<>(mScheduleDatas);
            mListAdapter = new JKListAdapter<ScheduleData>(this, schedule, new JKSimpleHolderInterface<ScheduleData>() {

                @Override
                public View getLayoutView(ScheduleData data, LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_tok_calendar, parent, false);
                }

                @Override
                public JKViewHolder createViewHolder(ScheduleData data) {
                    return new ScheduleViewHolder();
                }
            });

            calendar_hsv.setAdapter(getApplicationContext(), mListAdapter);
        }
    }

    /**
     * Shows the "on" image of the today button when the selected date equals today, otherwise the
     * normal image.
     */
    public void changeToDefault(){


        if ( today.equals( selectedDate ) )
            ((ImageView) findViewById( R.id.fanzon_settoday )).setImageResource( R.drawable.schedule_today_on);

        else
            ((ImageView) findViewById( R.id.fanzon_settoday )).setImageResource( R.drawable.schedule_today);

    }

    /**
     * Binds one strip cell; the date text view doubles as the tap target and carries the cell's
     * getYYYYMMDD value as its tag.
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
        public void updateData(ScheduleData data, int position) {

            // Edge cells tagged prev or next show only their month number with the 월 suffix, e.g.
            // month 3 becomes "3월".
            if(data.getYYYYMMDD().equals("prev")) {
                date_tv.setText(String.valueOf(data.getMonth()) + "월");
            } else if(data.getYYYYMMDD().equals("next")) {
                date_tv.setText(String.valueOf(data.getMonth()) + "월");
            } else {
                day_tv.setText(data.getDayKR());

                // Day numbers follow Calendar.DAY_OF_WEEK here: 1 gets the Sunday colour, 7 the
                // Saturday colour, anything else the weekday colour.
                if(data.getDay() == 1) {
                    day_tv.setTextColor( getResources().getColor(R.color.schedule_calendar_sunday));
                } else if (data.getDay() == 7) {
                    day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_saturday));
                } else {
                    day_tv.setTextColor(getResources().getColor(R.color.schedule_calendar_weekday));
                }

                date_tv.setText(String.valueOf(data.getDate()));
                // 선택된 날짜 표시
                if(selectedDate.equals(data.getYYYYMMDD()))
                    date_iv.setVisibility(View.VISIBLE);
            }

            // Listener and tag are set for every cell kind, so onClick can route prev, next and
            // day taps alike.
            date_tv.setOnClickListener(TenofkboPopupActivity.this);
            date_tv.setTag(data.getYYYYMMDD());
        }
    }
}
