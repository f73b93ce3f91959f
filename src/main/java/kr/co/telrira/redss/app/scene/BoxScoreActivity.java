/*
 * Shows one baseball game's box score as a popup screen. onCreate binds every view, reads gameDate
 * and gameKey from the launching Intent, shows a loading indicator and posts both values to a
 * game-result endpoint. A 200 response with a "data" object becomes a BoxScoreData, whose home and
 * away inning maps are cached in fields before setData fills the header, the line score, the team
 * record counts, the expandable per-player rows and the extra-info list. Each failure path hides
 * the indicator and opens an alert whose confirm button finishes the activity, so an error always
 * closes the popup.
 */
package kr.co.telrira.redss.app.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.BoxScoreData;
import kr.co.telrira.redss.app.network.newkbo.HttpHandler;
import kr.co.telrira.redss.app.util.JKIndicator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Popup-style screen built on KBOActivity; all state lives in view fields bound once in onCreate
 * and in the data fields filled by the network callback.
 */
public class BoxScoreActivity extends KBOActivity {

    /**
     * Popup header title, set to a fixed string resource rather than anything from the response.
     */
    private TextView titleTextView;

    /**
     * Away-side header views, filled from BoxScoreData in setData; the logo takes a drawable
     * resource ID, the others take text.
     */
    private ImageView awayLogoImageView;
    private TextView awayTeamNameTextView;
    private TextView awayAverageTextView;
    private TextView awayPitcherTextView;

    /**
     * Home-side header views, mirroring the away group and filled the same way.
     */
    private ImageView homeLogoImageView;
    private TextView homeTeamNameTextView;
    private TextView homeAverageTextView;
    private TextView homePitcherTextView;

    /**
     * Centre header: date/time, score and venue strings as BoxScoreData returns them.
     */
    private TextView gameDateTimeTextView;
    private TextView gameScoreTextView;
    private TextView gamePlaceTextView;

    /**
     * Away line-score row: a team label, twelve inning cells, then runs, hits, errors and walks
     * totals, read from awayInningData under "1_INNING" to "12_INNING", "RUN", "HIT", "ERROR" and
     * "BALLFOUR".
     */
    private TextView awayScoreTeamTextView;
    private TextView awayScoreTextView_1;
    private TextView awayScoreTextView_2;
    private TextView awayScoreTextView_3;
    private TextView awayScoreTextView_4;
    private TextView awayScoreTextView_5;
    private TextView awayScoreTextView_6;
    private TextView awayScoreTextView_7;
    private TextView awayScoreTextView_8;
    private TextView awayScoreTextView_9;
    private TextView awayScoreTextView_10;
    private TextView awayScoreTextView_11;
    private TextView awayScoreTextView_12;
    private TextView awayScoreTextView_r;
    private TextView awayScoreTextView_h;
    private TextView awayScoreTextView_e;
    private TextView awayScoreTextView_b;

    /**
     * Home line-score row, read from homeInningData with the same keys; its runs cell is
     * recoloured together with the away one when a winner is known.
     */
    private TextView homeScoreTeamTextView;
    private TextView homeScoreTextView_1;
    private TextView homeScoreTextView_2;
    private TextView homeScoreTextView_3;
    private TextView homeScoreTextView_4;
    private TextView homeScoreTextView_5;
    private TextView homeScoreTextView_6;
    private TextView homeScoreTextView_7;
    private TextView homeScoreTextView_8;
    private TextView homeScoreTextView_9;
    private TextView homeScoreTextView_10;
    private TextView homeScoreTextView_11;
    private TextView homeScoreTextView_12;
    private TextView homeScoreTextView_r;
    private TextView homeScoreTextView_h;
    private TextView homeScoreTextView_e;
    private TextView homeScoreTextView_b;

    /**
     * Team names shown above the record-comparison section.
     */
    private TextView homeRecordTeamNameTextView;
    private TextView awayRecordTeamNameTextView;

    /**
     * Clickable header row for each record category; setPersonDetailLayout attaches the listener
     * that expands or collapses the matching per-player container.
     */
    private LinearLayout hitRecordLinearLayout;
    private LinearLayout h2RecordLinearLayout;
    private LinearLayout hrRecordLinearLayout;
    private LinearLayout kkRecordLinearLayout;
    private LinearLayout sbRecordLinearLayout;
    private LinearLayout errRecordLinearLayout;
    private LinearLayout lobRecordLinearLayout;

    /**
     * Containers that receive one inflated row per ranked player entry for each category, shown or
     * hidden by the header row's click listener.
     */
    private LinearLayout personHitLinearLayout;
    private LinearLayout personH2LinearLayout;
    private LinearLayout personHRLinearLayout;
    private LinearLayout personKKLinearLayout;
    private LinearLayout personSBLinearLayout;
    private LinearLayout personERRLinearLayout;
    private LinearLayout personLOBLinearLayout;

    /**
     * Away team totals per category, written by BoxScoreData.setTeamRecordView together with the
     * home view of the same category.
     */
    private TextView awayHitCountTextView;
    private TextView awayH2CountTextView;
    private TextView awayHRCountTextView;
    private TextView awayKKCountTextView;
    private TextView awaySBCountTextView;
    private TextView awayERRCountTextView;
    private TextView awayLOBCountTextView;

    /**
     * Home team totals per category, paired one-to-one with the away views above.
     */
    private TextView homeHitCountTextView;
    private TextView homeH2CountTextView;
    private TextView homeHRCountTextView;
    private TextView homeKKCountTextView;
    private TextView homeSBCountTextView;
    private TextView homeERRCountTextView;
    private TextView homeLOBCountTextView;

    /**
     * Expand/collapse indicators, one per category, switched between arrowDown and arrowUp.
     */
    private ImageView arrowHitImageView;
    private ImageView arrowH2ImageView;
    private ImageView arrowHRImageView;
    private ImageView arrowKKImageView;
    private ImageView arrowSBImageView;
    private ImageView arrowERRImageView;
    private ImageView arrowLOBImageView;

    /**
     * Container for the extra-info rows plus the start/end time and crowd rows appended by
     * setEctLayout.
     */
    private LinearLayout etcDataLayout;

    /**
     * Launch data; gameDate and gameKey are sent unchanged as the request's game_date and game_key
     * fields.
     */
    private Intent intentData;
    private String gameDate;
    private String gameKey;

    /**
     * Set only in onSuccess, before setData runs; setData and its helpers read them without null
     * checks, so they must not be called before a successful parse.
     */
    private BoxScoreData boxScoreData;
    private Map homeInningData;
    private Map awayInningData;

    /**
     * Drawable IDs for the indicator: down marks a collapsed category, up an expanded one.
     */
    private int arrowUp = R.drawable.box_arrow_up;
    private int arrowDown = R.drawable.box_arrow_down;

    /**
     * winColor goes on the winning side's runs total and lowColor on the losing side's.
     */
    private int winColor = Color.parseColor("#ef2626");
    private int lowColor = Color.parseColor("#0a5dcc");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boxscore_popup);

        titleTextView = findViewById(R.id.popup_title_tv);
        titleTextView.setText(getString(R.string.schedule_game_info));
        // The close button just finishes the activity; an in-flight request is not cancelled here.
        findViewById(R.id.popup_close_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        awayLogoImageView = findViewById(R.id.away_logo_iv);
        awayTeamNameTextView = findViewById(R.id.away_team_name_tv);
        awayAverageTextView = findViewById(R.id.away_average_tv);
        awayPitcherTextView = findViewById(R.id.away_pitcher_tv);

        homeLogoImageView = findViewById(R.id.home_logo_iv);
        homeTeamNameTextView = findViewById(R.id.home_team_name_tv);
        homeAverageTextView = findViewById(R.id.home_average_tv);
        homePitcherTextView = findViewById(R.id.home_pitcher_tv);

        gameDateTimeTextView = findViewById(R.id.game_datetime_tv);
        gameScoreTextView = findViewById(R.id.game_score_tv);
        gamePlaceTextView = findViewById(R.id.game_place_tv);

        awayScoreTeamTextView = findViewById(R.id.away_score_team);
        awayScoreTextView_1 = findViewById(R.id.away_score_1);
        awayScoreTextView_2 = findViewById(R.id.away_score_2);
        awayScoreTextView_3 = findViewById(R.id.away_score_3);
        awayScoreTextView_4 = findViewById(R.id.away_score_4);
        awayScoreTextView_5 = findViewById(R.id.away_score_5);
        awayScoreTextView_6 = findViewById(R.id.away_score_6);
        awayScoreTextView_7 = findViewById(R.id.away_score_7);
        awayScoreTextView_8 = findViewById(R.id.away_score_8);
        awayScoreTextView_9 = findViewById(R.id.away_score_9);
        awayScoreTextView_10 = findViewById(R.id.away_score_10);
        awayScoreTextView_11 = findViewById(R.id.away_score_11);
        awayScoreTextView_12 = findViewById(R.id.away_score_12);

        awayScoreTextView_r = findViewById(R.id.away_score_r);
        awayScoreTextView_h = findViewById(R.id.away_score_h);
        awayScoreTextView_e = findViewById(R.id.away_score_e);
        awayScoreTextView_b = findViewById(R.id.away_score_b);

        homeScoreTeamTextView = findViewById(R.id.home_score_team);
        homeScoreTextView_1 = findViewById(R.id.home_score_1);
        homeScoreTextView_2 = findViewById(R.id.home_score_2);
        homeScoreTextView_3 = findViewById(R.id.home_score_3);
        homeScoreTextView_4 = findViewById(R.id.home_score_4);
        homeScoreTextView_5 = findViewById(R.id.home_score_5);
        homeScoreTextView_6 = findViewById(R.id.home_score_6);
        homeScoreTextView_7 = findViewById(R.id.home_score_7);
        homeScoreTextView_8 = findViewById(R.id.home_score_8);
        homeScoreTextView_9 = findViewById(R.id.home_score_9);
        homeScoreTextView_10 = findViewById(R.id.home_score_10);
        homeScoreTextView_11 = findViewById(R.id.home_score_11);
        homeScoreTextView_12 = findViewById(R.id.home_score_12);

        homeScoreTextView_r = findViewById(R.id.home_score_r);
        homeScoreTextView_h = findViewById(R.id.home_score_h);
        homeScoreTextView_e = findViewById(R.id.home_score_e);
        homeScoreTextView_b = findViewById(R.id.home_score_b);

        homeRecordTeamNameTextView = findViewById(R.id.home_record_team_name);
        awayRecordTeamNameTextView = findViewById(R.id.away_record_team_name);

        hitRecordLinearLayout = findViewById(R.id.hit_record_layout);
        h2RecordLinearLayout = findViewById(R.id.h2_record_layout);
        hrRecordLinearLayout = findViewById(R.id.hr_record_layout);
        kkRecordLinearLayout = findViewById(R.id.kk_record_layout);
        sbRecordLinearLayout = findViewById(R.id.sb_record_layout);
        errRecordLinearLayout = findViewById(R.id.err_record_layout);
        lobRecordLinearLayout = findViewById(R.id.lob_record_layout);

        personHitLinearLayout = findViewById(R.id.person_hit_layout);
        personH2LinearLayout = findViewById(R.id.person_h2_layout);
        personHRLinearLayout = findViewById(R.id.person_hr_layout);
        personKKLinearLayout = findViewById(R.id.person_kk_layout);
        personSBLinearLayout = findViewById(R.id.person_sb_layout);
        personERRLinearLayout = findViewById(R.id.person_err_layout);
        personLOBLinearLayout = findViewById(R.id.person_lob_layout);

        awayHitCountTextView = findViewById(R.id.away_hit_count);
        awayH2CountTextView = findViewById(R.id.away_h2_count);
        awayHRCountTextView = findViewById(R.id.away_hr_count);
        awayKKCountTextView = findViewById(R.id.away_kk_count);
        awaySBCountTextView = findViewById(R.id.away_sb_count);
        awayERRCountTextView = findViewById(R.id.away_err_count);
        awayLOBCountTextView = findViewById(R.id.away_lob_count);

        homeHitCountTextView = findViewById(R.id.home_hit_count);
        homeH2CountTextView = findViewById(R.id.home_h2_count);
        homeHRCountTextView = findViewById(R.id.home_hr_count);
        homeKKCountTextView = findViewById(R.id.home_kk_count);
        homeSBCountTextView = findViewById(R.id.home_sb_count);
        homeERRCountTextView = findViewById(R.id.home_err_count);
        homeLOBCountTextView = findViewById(R.id.home_lob_count);

        arrowHitImageView = findViewById(R.id.hit_arrow);
        arrowH2ImageView = findViewById(R.id.h2_arrow);
        arrowHRImageView = findViewById(R.id.hr_arrow);
        arrowKKImageView = findViewById(R.id.kk_arrow);
        arrowSBImageView = findViewById(R.id.sb_arrow);
        arrowERRImageView = findViewById(R.id.err_arrow);
        arrowLOBImageView = findViewById(R.id.lob_arrow);

        etcDataLayout = findViewById(R.id.ect_data_layout);

        intentData = getIntent();
        // The request and the loading indicator start only when there is an Intent; getStringExtra
        // gives null for an extra that was not supplied.
        if (intentData != null) {
            //조회시작
            JKIndicator.showDialog(this);

            gameDate = intentData.getStringExtra("gameDate");
            gameKey = intentData.getStringExtra("gameKey");

            // Both keys travel as form parameters of the POST body built by RequestParams.
            RequestParams params = new RequestParams();
            params.put("game_date", gameDate);
            params.put("game_key", gameKey);

            // The handler overrides only the JSONObject success callback and the two failure
            // callbacks; each path ends by hiding the indicator.
            HttpHandler.post("http://api.scores.example/Game/GetGameResult.json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A success callback with any status other than 200 is handled like an empty
                    // body: indicator hidden and the retry alert shown.
                    if (statusCode == 200) {
                        // optJSONObject yields null when "data" is missing or is not an object,
                        // which leads to the else branch below.
                        JSONObject body = response.optJSONObject("data");
                        if (body != null) {
                            try {
                                // Parsing and the whole of setData sit inside this try, so any
                                // exception while building the model or filling views ends in the
                                // same alert.
                                boxScoreData = new BoxScoreData(body);

                                // The inning maps are cached before setData because setData reads
                                // them from these fields, not from boxScoreData.
                                homeInningData = boxScoreData.getHomeInningData();
                                awayInningData = boxScoreData.getAwayInningData();

                                setData();

                                // Hidden only after setData returns, so the indicator covers the
                                // whole time the views are being filled.
                                JKIndicator.hideDialog();

                            } catch (Exception e) {
                                e.printStackTrace();
                                JKIndicator.hideDialog();
                                showDialog("경기기록 업테이트 중입니다.\n잠시 후 다시 시도해 주세요.");
                            }
                        } else {
                            JKIndicator.hideDialog();
                            showDialog("경기기록 업테이트 중입니다.\n잠시 후 다시 시도해 주세요.");
                        }
                    } else {
                        JKIndicator.hideDialog();
                        showDialog("경기기록 업테이트 중입니다.\n잠시 후 다시 시도해 주세요.");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    JKIndicator.hideDialog();
                    showDialog("네트워크 확인 후 다시 시도해 주세요.");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    JKIndicator.hideDialog();
                    showDialog("네트워크 확인 후 다시 시도해 주세요.");
                }
            });
        }
    }

    /**
     * Builds a modal alert with a fixed title and one confirm button; confirming finishes the
     * activity, so every caller closes the popup once the user acknowledges.
     */
    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle("알림");
        builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // The dialog is created and shown each time; repeated calls stack separate dialogs.
        builder.create().show();
    }

    /**
     * Fills every view from boxScoreData in a fixed order: header, line score, winner colours,
     * team counts, per-player rows, then extra info. Any exception here propagates to the catch in
     * onSuccess.
     */
    private void setData() {
        // getAwayLogo must return a drawable resource ID, since setBackgroundResource takes one.
        awayLogoImageView.setBackgroundResource(boxScoreData.getAwayLogo());
        awayTeamNameTextView.setText(boxScoreData.getAwayTeamName());
        awayAverageTextView.setText(boxScoreData.getAwayAverage());
        awayPitcherTextView.setText(boxScoreData.getAwayPitcher());

        homeLogoImageView.setBackgroundResource(boxScoreData.getHomeLogo());
        homeTeamNameTextView.setText(boxScoreData.getHomeTeamName());
        homeAverageTextView.setText(boxScoreData.getHomeAverage());
        homePitcherTextView.setText(boxScoreData.getHomePitcher());

        gameDateTimeTextView.setText(boxScoreData.getGameDateTime());
        gameScoreTextView.setText(boxScoreData.getGameScore());
        gamePlaceTextView.setText(boxScoreData.getGamePlace());

        // The line-score label reuses the away team name shown in the header.
        awayScoreTeamTextView.setText(boxScoreData.getAwayTeamName());
        // Each value is converted with toString, so a missing key throws and the screen falls into
        // the onSuccess catch instead of showing a partial score.
        awayScoreTextView_1.setText(awayInningData.get("1_INNING").toString());
        awayScoreTextView_2.setText(awayInningData.get("2_INNING").toString());
        awayScoreTextView_3.setText(awayInningData.get("3_INNING").toString());
        awayScoreTextView_4.setText(awayInningData.get("4_INNING").toString());
        awayScoreTextView_5.setText(awayInningData.get("5_INNING").toString());
        awayScoreTextView_6.setText(awayInningData.get("6_INNING").toString());
        awayScoreTextView_7.setText(awayInningData.get("7_INNING").toString());
        awayScoreTextView_8.setText(awayInningData.get("8_INNING").toString());
        awayScoreTextView_9.setText(awayInningData.get("9_INNING").toString());
        awayScoreTextView_10.setText(awayInningData.get("10_INNING").toString());
        awayScoreTextView_11.setText(awayInningData.get("11_INNING").toString());
        awayScoreTextView_12.setText(awayInningData.get("12_INNING").toString());

        awayScoreTextView_r.setText(awayInningData.get("RUN").toString());
        awayScoreTextView_h.setText(awayInningData.get("HIT").toString());
        awayScoreTextView_e.setText(awayInningData.get("ERROR").toString());
        awayScoreTextView_b.setText(awayInningData.get("BALLFOUR").toString());

        homeScoreTeamTextView.setText(boxScoreData.getHomeTeamName());
        homeScoreTextView_1.setText(homeInningData.get("1_INNING").toString());
        homeScoreTextView_2.setText(homeInningData.get("2_INNING").toString());
        homeScoreTextView_3.setText(homeInningData.get("3_INNING").toString());
        homeScoreTextView_4.setText(homeInningData.get("4_INNING").toString());
        homeScoreTextView_5.setText(homeInningData.get("5_INNING").toString());
        homeScoreTextView_6.setText(homeInningData.get("6_INNING").toString());
        homeScoreTextView_7.setText(homeInningData.get("7_INNING").toString());
        homeScoreTextView_8.setText(homeInningData.get("8_INNING").toString());
        homeScoreTextView_9.setText(homeInningData.get("9_INNING").toString());
        homeScoreTextView_10.setText(homeInningData.get("10_INNING").toString());
        homeScoreTextView_11.setText(homeInningData.get("11_INNING").toString());
        homeScoreTextView_12.setText(homeInningData.get("12_INNING").toString());

        homeScoreTextView_r.setText(homeInningData.get("RUN").toString());
        homeScoreTextView_h.setText(homeInningData.get("HIT").toString());
        homeScoreTextView_e.setText(homeInningData.get("ERROR").toString());
        homeScoreTextView_b.setText(homeInningData.get("BALLFOUR").toString());

        // getWinTeam is compared with "home" and "visit"; any other value, such as an empty
        // string, leaves both runs totals in their layout colour.
        if("home".equals(boxScoreData.getWinTeam())) {
            homeScoreTextView_r.setTextColor(winColor);
            awayScoreTextView_r.setTextColor(lowColor);
        }
        else if("visit".equals(boxScoreData.getWinTeam())) {
            homeScoreTextView_r.setTextColor(lowColor);
            awayScoreTextView_r.setTextColor(winColor);
        }

        //record
        homeRecordTeamNameTextView.setText(boxScoreData.getHomeTeamName());
        awayRecordTeamNameTextView.setText(boxScoreData.getAwayTeamName());

        // Each call pairs the away and home count views of one category with the category key that
        // BoxScoreData uses.
        boxScoreData.setTeamRecordView(awayHitCountTextView, homeHitCountTextView, "HIT");
        boxScoreData.setTeamRecordView(awayH2CountTextView, homeH2CountTextView, "H2");
        boxScoreData.setTeamRecordView(awayHRCountTextView, homeHRCountTextView, "HR");
        boxScoreData.setTeamRecordView(awayKKCountTextView, homeKKCountTextView, "KK");
        boxScoreData.setTeamRecordView(awaySBCountTextView, homeSBCountTextView, "SB");
        boxScoreData.setTeamRecordView(awayERRCountTextView, homeERRCountTextView, "ERR");
        boxScoreData.setTeamRecordView(awayLOBCountTextView, homeLOBCountTextView, "LOB");

        // Each call passes the away and home ranked lists of one category together with its header
        // row, player container and arrow, so the four arguments must stay in matching order.
        setPersonDetailLayout(boxScoreData.getAwayHITList(), boxScoreData.getHomeHITList(), hitRecordLinearLayout, personHitLinearLayout, arrowHitImageView);
        setPersonDetailLayout(boxScoreData.getAwayH2List(), boxScoreData.getHomeH2List(), h2RecordLinearLayout, personH2LinearLayout, arrowH2ImageView);
        setPersonDetailLayout(boxScoreData.getAwayHRList(), boxScoreData.getHomeHRList(), hrRecordLinearLayout, personHRLinearLayout, arrowHRImageView);
        setPersonDetailLayout(boxScoreData.getAwayKKList(), boxScoreData.getHomeKKList(), kkRecordLinearLayout, personKKLinearLayout, arrowKKImageView);
        setPersonDetailLayout(boxScoreData.getAwaySBList(), boxScoreData.getHomeSBList(), sbRecordLinearLayout, personSBLinearLayout, arrowSBImageView);
        setPersonDetailLayout(boxScoreData.getAwayERRList(), boxScoreData.getHomeERRList(), errRecordLinearLayout, personERRLinearLayout, arrowERRImageView);
        setPersonDetailLayout(boxScoreData.getAwayLOBList(), boxScoreData.getHomeLOBList(), lobRecordLinearLayout, personLOBLinearLayout, arrowLOBImageView);

        // Runs last, so the extra-info rows come after the record section is filled.
        setEctLayout(etcDataLayout);
    }

    /**
     * Appends one row per rank position to personLayout, pairing the i-th away entry with the i-th
     * home entry, and makes rowLayout toggle the container. Each list entry needs "NAME", "CNT"
     * and "INN" keys; CNT must parse as an int.
     */
    private void setPersonDetailLayout(List<Map> awayList, List<Map> homeList, LinearLayout rowLayout, final LinearLayout personLayout, final ImageView arrowImageView) {
        int awayListSize = awayList.size();
        int homeListSize = homeList.size();

        // The loop runs up to the longer list; for 3 away and 1 home entries, rows 2 and 3 get an
        // empty home cell.
        int forSize = 0;
        if(awayListSize > homeListSize)
            forSize = awayListSize;
        else
            forSize = homeListSize;

        // Hold the count of each list's first entry; a row is bolded when its count equals it, so
        // counts 2, 2, 1 bold the first two rows.
        int awayInt = 0;
        int honeInt = 0;

        for(int i=0;i<forSize;i++) {
            String awayPersonStr = "";
            String homePersonStr = "";
            int awayCnt = 0;
            int homeCnt = 0;

            if(awayListSize > i) {
                Map awayMap = awayList.get(i);
                // An empty INN gives "NAME CNT"; otherwise the inning is appended, e.g. CNT 2 and
                // INN "3" give "NAME 2(3회)".
                if("".equals(awayMap.get("INN").toString()))
                    awayPersonStr = awayMap.get("NAME").toString() + " " + awayMap.get("CNT").toString();
                else
                    awayPersonStr = awayMap.get("NAME").toString() + " " + awayMap.get("CNT").toString() + "(" + awayMap.get("INN").toString() + "회)";

                // parseInt throws NumberFormatException for a non-numeric CNT, which escapes to
                // the catch in onSuccess.
                awayCnt = Integer.parseInt(awayMap.get("CNT").toString());
                if(i==0) awayInt = awayCnt;
            }

            // Same formatting and counting as the away side, using honeInt for the first home
            // count.
            if(homeListSize > i) {
                Map homeMap = homeList.get(i);
                if("".equals(homeMap.get("INN").toString()))
                    homePersonStr = homeMap.get("NAME").toString() + " " + homeMap.get("CNT").toString();
                else
                    homePersonStr = homeMap.get("NAME").toString() + " " + homeMap.get("CNT").toString() + "(" + homeMap.get("INN").toString() + "회)";

                homeCnt = Integer.parseInt(homeMap.get("CNT").toString());
                if(i == 0) honeInt = homeCnt;
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and then added, so each row gets its own view tree under
            // personLayout.
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.box_score_person_record, null);
            TextView awayTextView = linearLayout.findViewById(R.id.person_away_tv);
            awayTextView.setText(awayPersonStr);
            // Compares with the first count captured above; a side with no entry keeps count 0 and
            // an empty string.
            if(awayCnt == awayInt) awayTextView.setTypeface(null, Typeface.BOLD);
            TextView homeTextView = linearLayout.findViewById(R.id.person_home_tv);
            homeTextView.setText(homePersonStr);
            if(homeCnt == honeInt) homeTextView.setTypeface(null, Typeface.BOLD);
            // Rows are only ever added; calling this twice for the same category would duplicate
            // them.
            personLayout.addView(linearLayout);

            // Inside the loop at least one list is non-empty, so each row resets the arrow to down
            // and installs a fresh listener; the one from the last row stays on rowLayout. With
            // both lists empty the loop never runs and the header gets no listener.
            if(awayListSize != 0 || homeListSize != 0) {
                arrowImageView.setImageResource(arrowDown);
                rowLayout.setOnClickListener(new View.OnClickListener() {
                    // Per-listener flag: true means collapsed, so the first tap shows the
                    // container and flips the arrow up, the next tap hides it again.
                    boolean arrow = true;
                    @Override
                    public void onClick(View view) {
                        if(arrow) {
                            arrowImageView.setImageResource(arrowUp);
                            personLayout.setVisibility(View.VISIBLE);
                            arrow = false;
                        }
                        else {
                            arrowImageView.setImageResource(arrowDown);
                            // GONE, not INVISIBLE, so a collapsed container takes no space in the
                            // layout.
                            personLayout.setVisibility(View.GONE);
                            arrow = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds one how/result row per extra-info entry, then a start/end time row and a crowd row.
     * When getEctList returns null nothing is added, not even the time and crowd rows.
     */
    private void setEctLayout(LinearLayout ectLayout) {
        JSONArray ectList = boxScoreData.getEctList();
        if(ectList != null) {
            for(int i=0;i<ectList.length();i++) {
                String howStr = "";
                String resultStr = "";

                JSONObject object = null;
                try {
                    // A non-object element or a missing key throws here and is only logged; if the
                    // cast already succeeded, object is non-null and the row is still added with
                    // whatever strings were read, e.g. a HOW value and an empty result.
                    object = (JSONObject) ectList.get(i);
                    howStr = object.get("HOW").toString();
                    resultStr = object.get("RESULT").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Skips only elements that could not be cast to JSONObject.
                if(object != null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.box_score_ect, null);
                    TextView howTextView = linearLayout.findViewById(R.id.etc_how_tv);
                    // Both values are trimmed before display to drop surrounding whitespace from
                    // the response.
                    howTextView.setText(howStr.trim());
                    TextView resultTextView = linearLayout.findViewById(R.id.etc_result_tv);
                    resultTextView.setText(resultStr.trim());
                    ectLayout.addView(linearLayout);
                }
            }

            // Fixed row built from a separate layout holding two label/value pairs, labelled with
            // hard-coded Korean strings and filled from getStartTime and getEndTime.
            LayoutInflater timeInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout timeLinearLayout = (LinearLayout) timeInflater.inflate(R.layout.box_score_ect_01, null);
            TextView howTextView01 = timeLinearLayout.findViewById(R.id.etc_how_tv_01);
            howTextView01.setText("경기시작");
            TextView resultTextView01 = timeLinearLayout.findViewById(R.id.etc_result_tv_01);
            resultTextView01.setText(boxScoreData.getStartTime());
            TextView howTextView02 = timeLinearLayout.findViewById(R.id.etc_how_tv_02);
            howTextView02.setText("경기종료");
            TextView resultTextView02 = timeLinearLayout.findViewById(R.id.etc_result_tv_02);
            resultTextView02.setText(boxScoreData.getEndTime());
            ectLayout.addView(timeLinearLayout);

            // Crowd row reuses the extra-info row layout with a hard-coded label and the value
            // from getCrowd, and is always the last child of the container.
            LayoutInflater crowdInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout crowdLinearLayout = (LinearLayout) crowdInflater.inflate(R.layout.box_score_ect, null);
            TextView howTextView = crowdLinearLayout.findViewById(R.id.etc_how_tv);
            howTextView.setText("관중");
            TextView resultTextView = crowdLinearLayout.findViewById(R.id.etc_result_tv);
            resultTextView.setText(boxScoreData.getCrowd());
            ectLayout.addView(crowdLinearLayout);
        }
    }
}
