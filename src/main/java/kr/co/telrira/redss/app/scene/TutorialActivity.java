/*
 * Shows a five-page swipeable tutorial of full-screen images with a circle page indicator and
 * records that it has been seen. The pager and indicator are bound in onAttachedToWindow, after
 * onCreate has found the views, and the indicator slides in from the bottom over two seconds. Only
 * the last page shows the start and join buttons; both write tutorial_show=false to the app's
 * private preferences before leaving, and join also opens Join1Activity. Back presses are ignored,
 * so those buttons are the way out.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;

import kr.co.telrira.redss.app.R;

public class TutorialActivity extends Activity implements View.OnClickListener {

    /**
     * Must match the length of PAGE_RES_ID: getCount returns it and instantiateItem indexes the
     * array by position.
     */
    final int TUTORIAL_COUNT = 5;
    final int PAGE_RES_ID[] = {
        R.drawable.kbo_tutorial_1,
        R.drawable.kbo_tutorial_2,
        R.drawable.kbo_tutorial_3,
        R.drawable.kbo_tutorial_4,
        R.drawable.kbo_tutorial_5
    };

    ViewPager pager_vp;
    CirclePageIndicator indicator_ci;
    ViewPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        pager_vp = (ViewPager)findViewById(R.id.tutorial_vp);
        indicator_ci = (CirclePageIndicator)findViewById(R.id.indicator_ci);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mAdapter = new ViewPagerAdapter();
        pager_vp.setAdapter(mAdapter);
        indicator_ci.setViewPager(pager_vp);

        Animation animation = AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.slide_in_from_bottom);
        animation.setDuration(2000);
        indicator_ci.startAnimation(animation);

    }

    /**
     * Swallows back, so the tutorial can only be left through the last page's buttons.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_ib:
            {
                SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // commit writes synchronously, so the flag is stored before finish runs.
                editor.putBoolean("tutorial_show", false);
                editor.commit();

                finish();
                break;
            }

            case R.id.join_ib:
            {
                SharedPreferences pref = getSharedPreferences("kr.co.telrira.redss.app", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("tutorial_show", false);
                editor.commit();

                Intent intent = new Intent(this, Join1Activity.class);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TUTORIAL_COUNT;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Each page object is the inflated root view itself, so an identity check is enough.
            return v == obj;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View root = LayoutInflater.from(getApplicationContext()).inflate(R.layout.inflate_tutorial, container, false);

            ImageView back_iv = (ImageView)root.findViewById(R.id.back_iv);

            back_iv.setImageResource(PAGE_RES_ID[position]);

            // 마지막 페이지에만 시작/가입 버튼 표시
            if(position == (TUTORIAL_COUNT - 1)) {
                View buttons = (View)root.findViewById(R.id.buttons_ll);
                buttons.setVisibility(View.VISIBLE);

                // Listeners are attached only on the last page, position 4 of 0 to 4, where the
                // buttons are made visible.
                View button = (View)root.findViewById(R.id.start_ib);
                button.setOnClickListener(TutorialActivity.this);

                button = (View)root.findViewById(R.id.join_ib);
                button.setOnClickListener(TutorialActivity.this);
            }

            ((ViewPager) container).addView(root, 0);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the root view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
