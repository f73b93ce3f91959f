/*
 * Fragment that stores a MainViewPagerAdapter.OnChangeFragment callback in a public field.
 */
package kr.co.telrira.redss.app.custom;

import android.support.v4.app.Fragment;

import kr.co.telrira.redss.app.adapter.MainViewPagerAdapter;

public class PagerFragment extends Fragment {
	public MainViewPagerAdapter.OnChangeFragment mPageChanger;
	
	public void setPageChanger(MainViewPagerAdapter.OnChangeFragment changerListener) {
		mPageChanger = changerListener;
	}
	
}
