/*
 * Shows a zoomable guide image above a list of lessons fetched from the network page by page. The
 * sort buttons and the "my comments" toggle each change the list filters, and every change runs
 * updateUI to mark the chosen sort button and then updateFirstData. updateFirstData builds a new
 * LessonDataArray, requests its first page, and on the reply rebuilds the adapter through
 * createNewsListAdapter. mSelectedMenu indexes both mMenus and mMenuCodes, so the two must stay in
 * the same order. Tapping a row opens that lesson's detail through IntentHelper.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.KBONewsDataArray;
import kr.co.telrira.redss.app.data.LessonData;
import kr.co.telrira.redss.app.data.LessonDataArray;
import kr.co.telrira.redss.app.data.NewsDataArray;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LessonPopupActivity extends KBOActivity implements View.OnClickListener {	
    RelativeLayout menu_rl; 
    ImageView top_back_iv; 
	LinearLayout sortmenu_ll; 
	Button comment_me_bt; 
	
	ListView list_lv;
	JKListAdapter<LessonData> mListAdapter;
	
	LessonDataArray mLessonDatas;
	KBONewsDataArray mKBONewsDatas;
	NewsDataArray mNewsDatas;
	
	/**
	 * Filled in onCreate in the order latest, view, comment, which matches mMenuCodes, so index 1
	 * picks the view button and the sort code "view".
	 */
	ArrayList<Button> mMenus = new ArrayList<Button>();
	String[] mMenuCodes = new String[]{"date", "view", "comment"};
	/**
	 * Starts at 0, so the first load is sorted by "date" and the latest button is marked.
	 */
	private int mSelectedMenu = 0;
	boolean mNewsType = true;
	private final String mTitle;
	
	public LessonPopupActivity() {
		mTitle = "안전 가이드";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_popup);
		
		// An ARGB value of all zeros, which makes the top bar fully transparent.
		findViewById(R.id.topbar).setBackgroundColor(0x00000000);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		TextView mPopupTitleTextView = (TextView) findViewById(R.id.popup_title_tv);
		mPopupTitleTextView.setText("안전 가이드");	
		
		top_back_iv = (ImageView)findViewById(R.id.top_back_iv);
		menu_rl	= (RelativeLayout)findViewById(R.id.menu_rl);
		sortmenu_ll = (LinearLayout)findViewById(R.id.sortmenu_ll);

		comment_me_bt = (Button)findViewById(R.id.comment_me_bt);
		comment_me_bt.setOnClickListener(this);
		

		list_lv	= (ListView)findViewById(R.id.list_lv);
		
		// The add order of these three buttons must match mMenuCodes, because indexOf on this list
		// becomes the sort index.
		Button latest_bt = (Button)findViewById(R.id.latest_bt); 
		latest_bt.setOnClickListener(this);
		mMenus.add(latest_bt);
		Button view_bt	= (Button)findViewById(R.id.view_bt);
		view_bt.setOnClickListener(this);
		mMenus.add(view_bt);
	    Button comment_bt = (Button)findViewById(R.id.comment_bt);
	    comment_bt.setOnClickListener(this);
		mMenus.add(comment_bt);

		ImageView imageView = (ImageView)findViewById(R.id.imageView);
		Drawable drawable = getResources().getDrawable(R.drawable.guideline);
		imageView.setImageDrawable(drawable);
		imageView.setPadding(0, 0, 0, 0);
		// Makes the guide image zoomable
		new PhotoViewAttacher(imageView);		

		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no adapter until the first page reply arrives, so rows can only be
				// tapped once mListAdapter exists.
				IntentHelper.showLessonDetail(LessonPopupActivity.this, mListAdapter.getItem(position));
			}
		});

		// The default button is marked first, and then the first page is loaded with its sort
		// code.
		updateUI();
		updateFirstData();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.latest_bt:
				// Each button is added to mMenus only once, so indexOf returns its unique
				// position, for example 0 for the latest button.
				mSelectedMenu = mMenus.indexOf(v);
				updateUI();
				updateFirstData();
				break;
			case R.id.view_bt:
				mSelectedMenu = mMenus.indexOf(v);
				updateUI();
				updateFirstData();
				Toast.makeText(this, "조회수가 많은 강좌순으로 정렬됩니다.", Toast.LENGTH_LONG).show();
				KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-1");
				break;
			case R.id.comment_bt:
				mSelectedMenu = mMenus.indexOf(v);
				updateUI();
				updateFirstData();
				Toast.makeText(this, "댓글수가 많은 강좌순으로 정렬됩니다.", Toast.LENGTH_LONG).show();
				KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-2");
				break;
			case R.id.comment_me_bt:
				// The toggle's selected state is the filter flag that updateFirstData reads, so it
				// must be changed before the reload.
				if(comment_me_bt.isSelected()){
					comment_me_bt.setSelected(false);
					sortmenu_ll.setVisibility(View.VISIBLE);
					updateFirstData();					
			    } else {
					// If the user is not logged in, the login screen opens and the toggle stays
					// unselected; the break leaves the switch before any reload or stats call.
					if(!UserInformation.getInstance().isLogin()){
						intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
						break;
					}
					comment_me_bt.setSelected(true);
					// The sort menu is hidden while filtering, but the request still sends the
					// sort code from mSelectedMenu.
					sortmenu_ll.setVisibility(View.GONE);
					updateFirstData();
					KBONetwork.nonBlockNetwork().stats_pageview(Utils.Unique.getDeviceId(this), "kbo_apppage_00023-3");
			    }				
				break;
			case R.id.popup_close_ib:
				finish();
				break;
			default:
				break;
		}
	}
	
	private void updateUI() {
		for(int i=0;i<mMenus.size();i++) {
			Button btn = mMenus.get(i);
			if(i == mSelectedMenu) {
				btn.setSelected(true);
			} else {
				btn.setSelected(false);
			}
		}
	}

	private void updateFirstData() {
		// A new array each time drops the pages loaded for the previous sort or filter.
		mLessonDatas = new LessonDataArray();
		// The filter also requires an active login, so a selected toggle after logout loads the
		// unfiltered list.
		if(comment_me_bt.isSelected() && UserInformation.getInstance().isLogin()) {
			mLessonDatas.setCommentByMe(UserInformation.getInstance().getUserID());
		} else {
			mLessonDatas.setCommentByMe(null);
		}
		mLessonDatas.setSort(mMenuCodes[mSelectedMenu]);
		mLessonDatas.updateFirstPage(this, new KBOHttpResponseHandler() {
			@Override
			public void onResult(int statusCode, Throwable errorCause,
					boolean fail) {
				// The adapter is rebuilt even after a failure, so the list shows whatever the new
				// array holds, possibly nothing.
				if(fail) {
					Utils.noticeDialog(LessonPopupActivity.this, errorCause.getMessage());
				}
				createNewsListAdapter();
			}
		});
	}

	private void createNewsListAdapter() {
		if(mLessonDatas == null) 
			return;
		// Every row inflates listitem_news and is bound by a new NewsViewHolder.
		mListAdapter = new JKListAdapter<LessonData>(this, mLessonDatas, new JKSimpleHolderInterface<LessonData>() {

			@Override
			public View getLayoutView(LessonData item, LayoutInflater inflater, ViewGroup parent) {
				return inflater.inflate(R.layout.listitem_news, parent, false);
			}

			@Override
			public JKViewHolder createViewHolder(LessonData item) {
				return new NewsViewHolder();
			}
		});
		// The start and end hooks do nothing; only the row view that the adapter asks for while
		// loading the next page is supplied.
		mListAdapter.setNetworkPageInterface(new JKListAdapter.JKNetworkPageInterface() {			

			@Override
			public void onStartPageLoading(View view) {
				
			}
			
			@Override
			public void onEndPageLoading(View view) {
				
			}

			@Override
			public View getNextPageLoadingView(LayoutInflater inflater, ViewGroup parent) {
				return inflater.inflate(R.layout.listitem_pageloading, parent, false);
			}
		});
		list_lv.setAdapter(mListAdapter);
	}
	
	/**
	 * initView looks up the row's views once, and updateData then fills them from a LessonData for
	 * each bind.
	 */
	public class NewsViewHolder extends JKViewHolder<LessonData> {
		ImageView preview_iv;
		TextView title_tv;
		TextView date_tv;
		LinearLayout comment_ll;
		TextView comment_tv;
		LinearLayout view_ll;
		TextView view_tv;
		 
		@Override
		public void initView(View targetView, int position) {
			preview_iv = (ImageView)targetView.findViewById(R.id.preview_iv);
			title_tv = (TextView)targetView.findViewById(R.id.title_tv);
			date_tv = (TextView)targetView.findViewById(R.id.date_tv);
			
			comment_tv  = (TextView)targetView.findViewById(R.id.comment_tv);
			view_tv  = (TextView)targetView.findViewById(R.id.view_tv);
			comment_ll  = (LinearLayout)targetView.findViewById(R.id.comment_ll);
			view_ll  = (LinearLayout)targetView.findViewById(R.id.view_ll);			
		}
		
		@Override
		public void updateData(LessonData item, int position) {
			title_tv.setText(item.getTitle());			
			preview_iv.setVisibility(View.VISIBLE);
			// The thumbnail is loaded asynchronously, with display options built by AUILHelper
			// around the webzin_noimg drawable.
			ImageLoader.getInstance().displayImage(
					item.getThumbnail(), preview_iv,
					AUILHelper.getDisplayOption(R.drawable.webzin_noimg, true,
							true));

			date_tv.setText(item.getRegdate());	
			// The visibility is set on every bind rather than relying on the layout's default.
			comment_ll.setVisibility(View.VISIBLE);
			view_ll.setVisibility(View.VISIBLE);
			comment_tv.setText(item.getCommentCount());
			view_tv.setText(item.getViewCount());

		}
	}
}
