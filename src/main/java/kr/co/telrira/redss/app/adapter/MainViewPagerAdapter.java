/*
 * Supplies the main tab pages to a view pager, one tab per entry in the main_tab_image array,
 * which also gives each tab's icon. Fragments are created lazily per position and kept in
 * mFragments. Fragments that implement OnCacheData hand a map of data to the adapter when
 * destroyed and get it back when recreated. Through mChanger a page can be swapped for a new
 * PagerFragment. The old fragment is removed, remembered in oldFragment and reported as
 * POSITION_NONE, so the pager drops it and asks for the new one.
 */
package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOFragment;
import kr.co.telrira.redss.app.custom.PagerFragment;
import kr.co.telrira.redss.app.scene.FanZoneFragment;
import kr.co.telrira.redss.app.scene.KBOMainFragment;
import kr.co.telrira.redss.app.scene.LocationFragment;
import kr.co.telrira.redss.app.scene.MarketWebFragment;
import kr.co.telrira.redss.app.scene.TicketWebFragment;

public class MainViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

	protected TypedArray mTabImages; // 탭 이미지들
	protected Fragment[] mFragments; // 표시하는 프래그먼트
	/**
	 * Holds the fragment most recently replaced through mChanger until the pager destroys it.
	 */
	protected Fragment		oldFragment = null;
	/**
	 * Cached data per tab position, filled in destroyItem and cleared once passed to a newly
	 * created fragment.
	 */
	private HashMap<String, Object>[] mCacheDatas;
	private FragmentManager mFragmentManager;


	public MainViewPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		mFragmentManager = fm;


		// 이미지 가져오기
		ctx.getResources();
		mTabImages = ctx.getResources().obtainTypedArray(R.array.main_tab_image);
		mFragments = new Fragment[mTabImages.length()];
		mCacheDatas = new HashMap[mTabImages.length()]; // 탭마다 캐시 데이터 보관
	}


	/**
	 * Only KBOFragment entries are released and cleared; other fragments stay in the array.
	 */
	public void releaseResource() {
		for (int i=0;i<mFragments.length;i++) {
			if (mFragments[i] instanceof KBOFragment) {
				((KBOFragment) mFragments[i]).releaseResource();
				mFragments[i] = null;
			}
		}
	}


	@Override
	public Fragment getItem(int position) {
		// Position 0 is KBOMainFragment, 1 MarketWebFragment, 2 TicketWebFragment, 3
		// FanZoneFragment, and any other position LocationFragment.
		if (mFragments[position] == null) { // 처음에 생성
			if (position == 0) { // 메인
				KBOMainFragment frg = new KBOMainFragment();
				mFragments[position] = frg;
			} else if (position == 1) { // 응원상점
				MarketWebFragment frg = new MarketWebFragment();
				mFragments[position] = frg;
			} else if (position == 2) { // 예매
				TicketWebFragment frg = new TicketWebFragment();
				mFragments[position] = frg;
			} else if (position == 3) { // 팬존
				FanZoneFragment frg = new FanZoneFragment();
				mFragments[position] = frg;
			} else { // 위치정보
				LocationFragment frg = new LocationFragment();
				mFragments[position] = frg;
			}


			// 만약 fragment인데, 기존 캐쉬 데이터가 있으면 넘겨준다
			if (mFragments[position] instanceof OnCacheData && mCacheDatas[position] != null) {
				((OnCacheData)mFragments[position]).setCacheDataFromPager(mCacheDatas[position]);
			}

			// 사용한 데이터도 넘겨진 이후에는 없앰
			mCacheDatas[position] = null;
		}



		return mFragments[position];
	}

	@Override
	public int getItemPosition(Object object) {
		return object == oldFragment ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		boolean destroy = false;
		// The base destroyItem runs only for the replaced fragment or a caching fragment; other
		// pages stay attached and stay in the array.
		if (object == oldFragment) {
			oldFragment = null;
			destroy = true;
		}

		if (mFragments[position] instanceof OnCacheData) {
			mCacheDatas[position] = ((OnCacheData)mFragments[position]).onCacheData();
			destroy = true;
		}


		if (destroy) {
			super.destroyItem(container, position, object);
			// After a replacement the array already holds the new fragment, so this check keeps it
			// from being cleared when the old one is destroyed.
			if (mFragments[position] == object) {
				mFragments[position] = null;
			}
		}
	}
	@Override
	public int getCount() {
		return mTabImages.length();
	}


	@Override
	public int getPageIconResId(int position) {
		// An index without a resource falls back to the kbo_logo drawable.
		return mTabImages.getResourceId(position, R.drawable.kbo_logo);
	}


	/**
	 * 프래그먼트 변경 이벤트를 받기 위한 리스너 <br/>
	 * 해당 인덱스의 프래그먼트를 주어진 클래스의 새 프래그먼트로 교체함
	 */
	private OnChangeFragment mChanger = new OnChangeFragment() {
		@Override
		public Fragment changeFragment(int index, Class<?> fragment) {
			PagerFragment frag = null;

			// Indexes at or beyond the tab count return null without any change.
			if (index >= mFragments.length) {
				return null; // 인덱스 길이 확인
			}



			if (mFragments[index] != null) {
				mFragmentManager.beginTransaction().remove(mFragments[index]).commit();
				oldFragment = mFragments[index];
			}



			try {
				frag = (PagerFragment) fragment.newInstance();
				frag.setPageChanger(mChanger);


				mFragments[index] = frag;

			} catch (Exception e) {
				e.printStackTrace();
				frag = null;
			}

			// This leads to getItemPosition, which reports the old fragment as POSITION_NONE; the
			// pager then destroys it and fetches the new array entry through getItem.
			notifyDataSetChanged();
			return frag; // 해당 프래그먼트 변환
		}
	};


	/**
	 * 페이저의 프래그먼트 변경을 요청하기 위한 리스너
	 */
	public interface OnChangeFragment {
		public Fragment changeFragment(int index, Class<?> fragment);
	}


	/**
	 * 프래그먼트가 파괴될 때 데이터를 캐싱하고, 새로 생성될 때 캐싱된 데이터를 넘겨받기 위함
	 */
	public interface OnCacheData {
		public HashMap<String, Object> onCacheData(); // map 형식의 data를 캐싱함
		public void setCacheDataFromPager(HashMap<String, Object> data); // 캐싱된 데이터를 새로 생성된 프래그먼트쪽으로 넘김
	}
}
