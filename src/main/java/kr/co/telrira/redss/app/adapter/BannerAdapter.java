/*
 * Pages advertisement banners in a ViewPager, with one fragment per AdvertiseData in the list
 * given to the constructor. getItem builds a new fragment that holds its item. instantiateItem
 * also binds the item to a fragment the FragmentManager already had, such as one restored after
 * the activity was recreated. Each fragment draws its image into a full-size, center-cropped
 * ImageView and opens the item's link when tapped.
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

import kr.co.telrira.redss.app.data.AdvertiseData;

public class BannerAdapter extends FragmentPagerAdapter{

	private ArrayList<AdvertiseData> mBanners;
	public BannerAdapter(FragmentManager fm, ArrayList<AdvertiseData> datas) {
		super(fm);
		// The list is kept by reference, so getCount follows later changes to it once
		// notifyDataSetChanged is called.
		mBanners = datas;
	}
	@Override
	public Fragment getItem(int position) {

		AdvertiseData item = mBanners.get(position);

		BannerFragment banner = BannerFragment.newInstance( item );
		
		return banner;
	}
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object object = super.instantiateItem(container, position);
		// A restored fragment comes back without its item, because newInstance keeps the item only
		// in a field; binding here gives it the item for this position.
		if( object instanceof BannerFragment ){
			((BannerFragment) object).bindItem( mBanners.get(position) );
		}
		return object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged
		// and instantiate it again.
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return mBanners.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return super.isViewFromObject(view, object);
	}
	
	
	public static class BannerFragment extends Fragment{

		private ImageView mImageView;
		private AdvertiseData mItem;
		
		/**
		 * The item is set straight on the field and is not saved; a recreated fragment gets it again from the adapter.
		 */
		public static BannerFragment newInstance(AdvertiseData item){
			BannerFragment fragment = new BannerFragment();
			fragment.mItem = item;
			return fragment;
		}

		private void bindItem(AdvertiseData item){
			// A fragment that already holds an item keeps it, so the first item bound wins.
			if( mItem != null ) return;
			mItem = item;
			// If the view was built before the item arrived, the item is drawn here; otherwise
			// onCreateView draws it.
			if( mImageView != null ) mItem.showContent( mImageView );
		}
		
		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			
			RelativeLayout layout = new RelativeLayout( getActivity() );
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
			layout.setLayoutParams( lp );
			
			mImageView = new ImageView( getActivity() );
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
			mImageView.setLayoutParams( rlp );
			mImageView.setScaleType( ImageView.ScaleType.CENTER_CROP );
			
			mImageView.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if( mItem != null ) mItem.activeLink( getActivity() );
					
				}
			});
			
			layout.addView( mImageView );
			
			if( mItem != null ) mItem.showContent( mImageView );
			
			return layout;
		}
		
	}
	
}
