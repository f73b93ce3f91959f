// Stand-in for com.astuetz.PagerSlidingTabStrip as this app uses it: a fork of the published library that adds
// OnPageChangeExtListener.onPageReloaded(int). No registry serves the fork. One tab per page of the pager
// (icon tabs when the adapter is an IconTabProvider, page titles otherwise); the current tab is selected
// (setSelected) and underlined; tapping the current tab again reports onPageReloaded. Reads no attributes.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        public int getPageIconResId(int position);
    }

    public interface OnPageChangeExtListener extends ViewPager.OnPageChangeListener {
        public void onPageReloaded(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        // The published strip defaults to an 8 dp indicator and also draws an underline and
        // dividers, while this stub draws only a 3 dp indicator.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(0xFF666666);
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        pager.addOnPageChangeListener(mPageListener);
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0f;

        PagerAdapter adapter = pager.getAdapter();
        mTabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageButton icon = new ImageButton(getContext());
                icon.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                icon.setBackgroundColor(0);
                icon.setPadding(0, 0, 0, 0);
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                // Titles are set as given; the published strip upper-cases them by default through
                // textAllCaps, and this stub never does.
                text.setText(title != null ? title : "");
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                text.setTextColor(0xFF666666);
                tab = text;
            }
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager.getCurrentItem() == position && mDelegatePageListener instanceof OnPageChangeExtListener) {
                        ((OnPageChangeExtListener) mDelegatePageListener).onPageReloaded(position);
                    } else {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            // Each tab gets an equal share of the width, which the published strip does only when
            // shouldExpand is set; by default it sizes each tab to its content plus padding.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateSelection();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void updateSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == mCurrentPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null || isInEditMode()) return;

        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentPositionOffset > 0f) {
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mCurrentPositionOffset = 0f;
            updateSelection();
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };
}
