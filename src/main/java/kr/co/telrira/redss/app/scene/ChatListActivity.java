/*
 * Hosts a two-page pager, the friend list at page 0 and the chat room list at page 1, bound to a
 * PagerSlidingTabStrip. Besides close, header clicks (delete icon, delete, cancel) are not acted
 * on here but forwarded to the fragment on the current page when it implements OnClickListener. A
 * page enters delete mode by calling showDeleteLayout, which swaps the tab bar for the delete bar;
 * a swipe while that bar shows restores the tabs and tells the current page to leave delete mode.
 * The intent extra "chat_room_show" opens on the chat room page.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;

public class ChatListActivity extends KBOFragmentActivity 
	implements View.OnClickListener, PagerSlidingTabStrip.OnPageChangeExtListener {
	
	PagerSlidingTabStrip tapmenu_pt;
	ViewPager pager_vp;
	ChatListPagerAdapter mPagerAdapter;
	LinearLayout tapmenu_ll;
	RelativeLayout delete_rl;
	TextView delete_tv;
	
	/**
	 * Base for both pages; getChatListActivity yields the host only when it is a ChatListActivity
	 * and null otherwise, including when the fragment is detached, so callers check for null.
	 */
	public static abstract class ChatListFragment extends Fragment {
		
		public ChatListActivity getChatListActivity() {
			Activity activity = this.getActivity();
			
			if(activity instanceof ChatListActivity)
				activity = (ChatListActivity)activity;
			else
				activity = null;
			return (ChatListActivity)activity;
		}
		
		public abstract void disableDeleteMode();
	}
	
	public class ChatListPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Cache of the two page fragments by position, filled lazily by getItem and overwritten by
		 * instantiateItem with the fragment the FragmentManager actually attaches, which after a
		 * recreation can be a restored instance rather than the one getItem made; this keeps
		 * forwarded clicks reaching the live page.
		 */
		protected Fragment[] mFragments = new Fragment[2];
		
		public ChatListPagerAdapter(FragmentManager fm, Context ctx) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			
			if(mFragments[position] == null) {
				if(position == 0) {
					Fragment frg = new FriendListFragment();
					mFragments[position] = frg;
				} else if(position == 1) {
					Fragment frg = new ChatRoomFragment();
					mFragments[position] = frg;
				}
			}
			
			return mFragments[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment frg = (Fragment)super.instantiateItem(container, position);
			mFragments[position] = frg;
			return frg;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_UNCHANGED tells the pager never to remove or move pages when the adapter is
			// notified of a change.
			return POSITION_UNCHANGED;
		}
		
		@Override
		public int getCount() { return 2; }

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 gets the second title.
			return (position == 0) ? "친구리스트" : "채팅리스트";
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		
		((TextView)this.findViewById(R.id.popup_title_tv)).setText(R.string.chat_title);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		
		tapmenu_pt = (PagerSlidingTabStrip)findViewById(R.id.tapmenu_pt);
		pager_vp = (ViewPager)findViewById(R.id.pager_vp);
		tapmenu_ll = (LinearLayout)findViewById(R.id.tapmenu_ll);
		delete_rl = (RelativeLayout)findViewById(R.id.delete_rl);
		delete_tv = (TextView)findViewById(R.id.delete_tv);
		
		findViewById(R.id.delete_ib).setOnClickListener(this);
		findViewById(R.id.delete_bt).setOnClickListener(this);
		findViewById(R.id.cancel_bt).setOnClickListener(this);
		
		mPagerAdapter = new ChatListPagerAdapter(this.getSupportFragmentManager(), this);
		pager_vp.setAdapter(mPagerAdapter);
		tapmenu_pt.setViewPager(pager_vp);
		tapmenu_pt.setOnPageChangeListener(this);
		
		// The extra defaults to false, so a plain launch starts on the friend list.
		boolean chatRoomShow = getIntent().getBooleanExtra("chat_room_show", false);
		if(chatRoomShow) pager_vp.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.popup_close_ib: finish(); break;
		default: {
			// getItem returns the cached page, or creates it if the pager has not yet built it.
			if(mPagerAdapter == null) break;
			Fragment fmt = mPagerAdapter.getItem(pager_vp.getCurrentItem());
			if(fmt instanceof View.OnClickListener)
				((View.OnClickListener)fmt).onClick(v);
		}
			
		}
	}
	
	/**
	 * Called by the tab strip's extended listener; only the friend list page reloads, the chat
	 * room page ignores it.
	 */
	@Override
	public void onPageReloaded(int position) {
		Fragment fmt = mPagerAdapter.getItem(position);
		if(fmt instanceof FriendListFragment)
			((FriendListFragment)fmt).reloadListData();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// The 100-pixel threshold ignores small drags; once showNavigationLayout hides delete_rl,
		// later scroll callbacks of the same swipe fail the first test, so this runs once.
		if( delete_rl.getVisibility() == View.VISIBLE &&
				positionOffsetPixels > 100 ) {
			showNavigationLayout();
			Fragment fmt = mPagerAdapter.getItem(pager_vp.getCurrentItem());
			if(fmt instanceof ChatListFragment)
				((ChatListFragment)fmt).disableDeleteMode();
		}
	}
	
	@Override
	public void onPageSelected(int position) {}

	@Override
	public void onPageScrollStateChanged(int state) {}
	
	/**
	 * title is a string resource id, not text.
	 */
	public void showDeleteLayout(int title) {
		
		tapmenu_ll.setVisibility(View.GONE);
		delete_rl.setVisibility(View.VISIBLE);
		delete_tv.setText(title);
	}
	
	public void showNavigationLayout() {
		
		tapmenu_ll.setVisibility(View.VISIBLE);
		delete_rl.setVisibility(View.GONE);
	}
}
