/*
 * Shows the sign-up agreement screen: four scrollable term texts loaded from the network, a master
 * checkbox (join1_cb) tied to four item checkboxes, and agree/disagree buttons. Touch listeners on
 * the outer and inner scroll views decide which view scrolls a gesture. onClick sets the item
 * boxes from the master box, while onCheckedChanged sets the master box from join2–join4, so
 * together the two listeners keep them in step. Agreeing opens Join2Activity only when the master
 * box is checked; otherwise the alert layout is shown.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.TestNetwork;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJSONExtension;

public class Join1Activity extends KBOActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	CheckBox join1_cb, join2_cb, join3_cb, join4_cb, join5_cb;
	TextView agree_tv, disagree_tv;
    LinearLayout alert_ll;

    ScrollView main_sv, sub1_sv, sub2_sv, sub3_sv, sub4_sv;
    TextView sub1_tv, sub2_tv, sub3_tv, sub4_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join1);


        main_sv = findViewById(R.id.main_sv);
        sub1_sv = findViewById(R.id.sub1_sv);
        sub2_sv = findViewById(R.id.sub2_sv);
        sub3_sv = findViewById(R.id.sub3_sv);
        sub4_sv = findViewById(R.id.sub4_sv);

//        전체 스크롤 잡힘
        main_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                findViewById(R.id.sub1_sv).getParent()
                        .requestDisallowInterceptTouchEvent(false);

                findViewById(R.id.sub2_sv).getParent()
                        .requestDisallowInterceptTouchEvent(false);

                findViewById(R.id.sub3_sv).getParent()
                        .requestDisallowInterceptTouchEvent(false);

                findViewById(R.id.sub4_sv).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
//        첫번쨰 스크롤뷰 스크롤 잡힘
        sub1_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

//        두번쨰 ss잡힘
        sub2_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

//        세번째 scrollview
        sub3_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

//        4번째 scrollview
        sub4_sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        join1_cb = (CheckBox) findViewById(R.id.join1_cb);
		join1_cb.setOnCheckedChangeListener(this);
        // Only join1_cb gets a click listener: setChecked from code fires onCheckedChanged but not
        // onClick, so the cascade in onClick runs only for user taps.
        join1_cb.setOnClickListener(this);

		join2_cb = (CheckBox) findViewById(R.id.join2_cb);
		join2_cb.setOnCheckedChangeListener(this);

		join3_cb = (CheckBox) findViewById(R.id.join3_cb);
		join3_cb.setOnCheckedChangeListener(this);

		join4_cb = (CheckBox) findViewById(R.id.join4_cb);
		join4_cb.setOnCheckedChangeListener(this);

		join5_cb = (CheckBox) findViewById(R.id.join5_cb);
		join5_cb.setOnCheckedChangeListener(this);

		agree_tv = (TextView) findViewById(R.id.agree_tv);
		agree_tv.setOnClickListener(this);

		disagree_tv = (TextView) findViewById(R.id.disagree_tv);
		disagree_tv.setOnClickListener(this);

        alert_ll = (LinearLayout) findViewById(R.id.alert_ll);


//        내용 맵핑
        sub1_tv = (TextView) findViewById(R.id.sub1_tv);
        sub2_tv = (TextView) findViewById(R.id.sub2_tv);
        sub3_tv = (TextView) findViewById(R.id.sub3_tv);
        sub4_tv = (TextView) findViewById(R.id.sub4_tv);


//        데이터 가져오기
        TestNetwork.nonBlockNetwork().sub1(new KBOHttpResponseHandler() {
            @Override
            public void onResult(int code, Throwable e, boolean fail) {
                JKIndicator.hideDialog();
                if (!fail) {
                    // Spaces become non-breaking spaces (U+00A0), so line wrapping does not break
                    // the text at them.
                    sub1_tv.setText(JKJSONExtension.optString(getResultJSON(), "data").replace(" ", "\u00A0"));
                    sub2_tv.setText(JKJSONExtension.optString(getResultJSON(), "data2").replace(" ", "\u00A0"));
                    sub3_tv.setText(JKJSONExtension.optString(getResultJSON(), "data3").replace(" ", "\u00A0"));
                    sub4_tv.setText(JKJSONExtension.optString(getResultJSON(), "data4").replace(" ", "\u00A0"));

                }
            }
        });


	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.join1_cb:
                // Setting join2–join5 each fires onCheckedChanged; on check, the all-checked test
                // still fails after join2 and join3, then passes after join4 and sets join1_cb to
                // true, which it already is.
                if(join1_cb.isChecked()) {
                    join2_cb.setChecked(true);
                    join3_cb.setChecked(true);
                    join4_cb.setChecked(true);
                    join5_cb.setChecked(true);
                }else{
                    join2_cb.setChecked(false);
                    join3_cb.setChecked(false);
                    join4_cb.setChecked(false);
                    join5_cb.setChecked(false);
                }
                break;
            case R.id.agree_tv:
                // join1_cb is checked only by a tap on it or when join2–join4 are all checked, so
                // agreeing needs at least those three.
                if(join1_cb.isChecked()) {
                    alert_ll.setVisibility(View.GONE);
                    Intent intent = new Intent(this, Join2Activity.class);
                    startActivity(intent);
                    finish();
                }else{
                    alert_ll.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.disagree_tv:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // join5_cb is not part of this test, so it never changes join1_cb.
        if(compoundButton.getId() == R.id.join2_cb ||
                compoundButton.getId() == R.id.join3_cb ||
                compoundButton.getId() == R.id.join4_cb ) {

            if (join2_cb.isChecked() && join3_cb.isChecked() && join4_cb.isChecked()) {
                join1_cb.setChecked(true);
            } else if (!compoundButton.isChecked()) {
                join1_cb.setChecked(false);
            }
        }
    }
}
