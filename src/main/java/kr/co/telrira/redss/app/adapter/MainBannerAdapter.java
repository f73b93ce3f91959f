/*
 * Feeds advertisement banners to a view pager, one BannerFragment per AdvertiseData entry in the
 * list passed in. getItem creates new fragments, while instantiateItem also covers fragments the
 * fragment manager already holds, handing them their item through bindItem. Each fragment builds a
 * full-size image view in code, asks its item to show its content there and forwards taps to the
 * item's link. When a page becomes visible, a load that ended as failed or cancelled is retried.
 */
package kr.co.telrira.redss.app.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.AdvertiseData;

public class MainBannerAdapter extends FragmentPagerAdapter {
	private ArrayList<AdvertiseData> mBanners;

	public MainBannerAdapter(FragmentManager fm, ArrayList<AdvertiseData> datas) {
		super(fm);
		mBanners = datas;
	}

	@Override
	public Fragment getItem(int position) {
		AdvertiseData item = mBanners.get(position);
		BannerFragment banner = BannerFragment.newInstance(item);
		return banner;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class may return a fragment it found in the fragment manager rather than one
		// from getItem; such a fragment can lack its item, so it is bound here.
		Object object = super.instantiateItem(container, position);
		if (object instanceof BannerFragment) {
			((BannerFragment) object).bindItem(mBanners.get(position));
		}
		return object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are never reported as moved or removed, so notifyDataSetChanged does not rebuild
		// existing banner fragments.
		return POSITION_UNCHANGED;
	}

	@Override
	public int getCount() {
		return mBanners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return super.isViewFromObject(view, object);
	}



	/**
	 * 배너를 보여주는 프래그먼트
	 */
	public static class BannerFragment extends Fragment {

		private AdvertiseData mItem;
		private ImageView mImageView;

		public static BannerFragment newInstance(AdvertiseData item) {
			BannerFragment f = new BannerFragment();
			// The item lives only in this field, not in the fragment arguments. A fragment that
			// the fragment manager recreates gets it again from the adapter.
			f.mItem = item;
			return f;
		}

		/**
		 * The first item set wins: a fragment that already has one ignores later calls. If the
		 * view exists the content is shown at once; otherwise onCreateView shows it.
		 */
		private void bindItem(AdvertiseData item) {
			if (mItem != null) return;
			mItem = item;
			if (mImageView != null) mItem.showContent(mImageView);
		}


		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			RelativeLayout layout = new RelativeLayout(getActivity());
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			mImageView = new ImageView(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mImageView.setLayoutParams(params);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItem != null) mItem.activeLink(getActivity());
				}
			});
			layout.addView(mImageView);

			// Without an item yet, the view stays empty until bindItem supplies one.
			if (mItem != null) mItem.showContent(mImageView);
			return layout;
		}


		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);

			// The image view's tag is read as an Integer load state and compared with
			// C.ImageLoadState; with no view or no tag yet, nothing is retried.
			if (isVisibleToUser && mImageView != null && mImageView.getTag() != null) {
				Integer tag = (Integer) mImageView.getTag();
				if ((tag == C.ImageLoadState.Fail || tag == C.ImageLoadState.Cancel) && mItem != null) {
					// 로드 에러가 난 것 있으면 다시 로드
					mItem.showContent(mImageView);
				}
			}
		}

	}
}
