/*
 * Banner carousel built in code from an optional fallback image, a ViewPager that fills the layout
 * and a circle indicator at the bottom centre. A host supplies the adapter and banner count
 * through OnBannerInterface. updateBanner switches between the fallback and the pager, and
 * startBannerRolling advances pages every 4 seconds, wrapping to the first. A ratio attribute
 * keeps the height at width times that ratio.
 */
package kr.co.telrira.redss.app.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

import kr.co.telrira.redss.app.R;

public class JKBannerLayout extends RelativeLayout {
	
	public static interface OnBannerInterface {
		FragmentPagerAdapter getPagerAdapter();
		int getBannerCount();
	}
	
	private int mPager_ID = 0;
	private int mIndicator_ID = 0;
	/**
	 * Shared counter for default ids, two per instance: the first gets 0x1000 for the pager and
	 * 0x1001 for the indicator, the next 0x1002 and 0x1003, unless attributes supply ids.
	 */
	private static int VIEWPAGER_ID = 0x00001000;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private FragmentPagerAdapter mAdapter;
	private OnBannerInterface mListener;
	private float mRatio = 0.0f;
	
	private ImageView mDefaultView;
	private Drawable mDefaultImage;
	
	
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mBannerRolling = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null) {
				// With 3 pages and page 2 current, 3 <= 3 sends the indicator back to page 0;
				// otherwise it moves one page on. The runnable then re-posts itself.
				if (mAdapter.getCount() <= mPager.getCurrentItem() + 1)
					mIndicator.setCurrentItem(0);
				else
					mIndicator.setCurrentItem(mPager.getCurrentItem() + 1);
				startBannerRolling();
			}
		}
	};
	
	public JKBannerLayout(Context ctx) {
		this(ctx, (AttributeSet) null);
	}
	
	public JKBannerLayout(Context ctx, AttributeSet attr) {
		this(ctx, attr, 0);
	}
	
	public JKBannerLayout(Context ctx, AttributeSet attr, int defStyle) {
		super(ctx, attr, defStyle);
		
		mPager_ID = VIEWPAGER_ID++;
		mIndicator_ID = VIEWPAGER_ID++;
		
		float scale = getResources().getDisplayMetrics().density;
		int[] ATTRS = new int[] {
		        android.R.attr.src
		};
		// The src attribute is read on its own and becomes the fallback image shown while there
		// are no banners.
		TypedArray typeda = ctx.obtainStyledAttributes(attr, ATTRS);
		mDefaultImage = typeda.getDrawable(0);
		typeda.recycle();
		
		// get layout from attributes
		typeda = ctx.obtainStyledAttributes(attr, R.styleable.JKBannerLayout);
		mPager_ID = typeda.getResourceId(0, mPager_ID);
		mIndicator_ID = typeda.getResourceId(1, mIndicator_ID);
		mRatio = typeda.getFloat(2, mRatio);
		typeda.recycle();
		
		
		if (mDefaultImage != null) {
			mDefaultView = new ImageView(ctx);
			mDefaultView.setScaleType(ImageView.ScaleType.CENTER);
			mDefaultView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mDefaultView.setImageDrawable(mDefaultImage);
			// Added before the pager and indicator so they draw above it.
			addView(mDefaultView);
		}
		
		mPager = new ViewPager(ctx);
		mPager.setId(mPager_ID);
		LayoutParams pager_pm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPager.setLayoutParams(pager_pm);
		addView(mPager);
		
		mIndicator = new CirclePageIndicator(ctx, attr, defStyle);
		mIndicator.setId(mIndicator_ID);
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pm.addRule(ALIGN_PARENT_BOTTOM);
		pm.addRule(CENTER_HORIZONTAL);
		// dp values become pixels rounded to nearest: at density 2.0, 4*2+0.5 = 8.5 gives an 8 px
		// margin.
		pm.bottomMargin = (int) (4*scale + 0.5f);
		int padding_left, padding_top;
		padding_left = (int) (10*scale + 0.5f);
		padding_top = (int) (5*scale + 0.5f);
		mIndicator.setPadding(padding_left, padding_top, 0, 0);
		
		mIndicator.setLayoutParams(pm);
		addView(mIndicator);
	}
	
	public void setViewPagerId(int id) {
		mPager.setId(id);
	}
	
	@Override
	public boolean isInEditMode() {
		return false;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed && mRatio > 0.0f) {
			int width = r - l; 
			int height = b - t;
			// A width of 360 px with ratio 0.5 gives a height of 180. The change is posted so
			// layout params are not altered in the middle of this layout pass.
			final int adjustRatioHeight = Math.round(width * mRatio);
			if (height != adjustRatioHeight) {
				post(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams params = getLayoutParams();
						params.height = adjustRatioHeight;
						setLayoutParams(params);
					}
				});
			}
		}
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setBannerInterface(OnBannerInterface listener) {
		mListener = listener;
	}
	
	public void updateBanner() {
		// With banners, the fallback gives way to the pager, or the whole layout is shown when
		// there is no fallback. Without banners the reverse happens.
		if (mListener != null && mListener.getBannerCount() > 0) {
			if (mDefaultView != null) {
				mDefaultView.setVisibility(GONE);
				mPager.setVisibility(VISIBLE);
			}
			else
				setVisibility(VISIBLE);
			mAdapter = mListener.getPagerAdapter();
			mPager.setAdapter(mAdapter);
			mIndicator.setViewPager(mPager);
			// Any page change, whether by swipe or by the rolling runnable, restarts the 4-second
			// countdown.
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					stopBannerRolling();
					startBannerRolling();
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) { }
				
				@Override
				public void onPageScrollStateChanged(int arg0) { }
			});
			
			if(mListener.getBannerCount() == 1) {
				mIndicator.setVisibility(GONE);
			}else {
				mIndicator.setVisibility(VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}
		else {
			if (mDefaultView != null) {
				mDefaultView.setVisibility(VISIBLE);
				mPager.setVisibility(GONE);
			}
			else
				setVisibility(GONE);
		}
	}
	
	public void startBannerRolling() {
		// With 0 or 1 banners nothing is posted, so rolling never starts.
		if (mListener != null && mListener.getBannerCount() > 1)
			mHandler.postDelayed(mBannerRolling, 4000);
	}
	
	public void stopBannerRolling() {
		mHandler.removeCallbacks(mBannerRolling);
	}
}
