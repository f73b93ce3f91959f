/*
 * Shows a popup listing apps fetched from the network, with a rolling banner above it. The banner
 * reads the "apps" banners from AdvertiseManager each time it asks for a pager adapter or a count,
 * and the first banner's view is counted once in onCreate. reloadList makes a blocking request
 * and, on success, parses the result and builds a list adapter over a copy of the data. Each row
 * shows an install or launch button depending on whether a launch intent exists for the item's
 * URL, which is used as a package name. Tapping a row launches that package or, if launching
 * fails, opens its market page.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.BannerAdapter;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;
import kr.co.telrira.redss.app.custom.JKBannerLayout;
import kr.co.telrira.redss.app.data.AdvertiseData;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.KboAppsData;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.Utils;

public class KboAppsPopupActivity extends KBOFragmentActivity
implements View.OnClickListener
{

	ListView list_lv;
	JKBannerLayout banner_rl;
	ImageView install_iv, install_iv2;


	/**
	 * Starts as an empty list on each reload and is replaced by the parsed result only when the
	 * request succeeds.
	 */
	private ArrayList<KboAppsData> mAppsDatas;
	private JKListAdapter<KboAppsData> mListAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kboapps_popup);

		TextView title = (TextView) findViewById(R.id.popup_title_tv);
		title.setText(getString(R.string.kboapps_title));

		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		
		list_lv = (ListView) findViewById(R.id.list_lv);

		banner_rl = (JKBannerLayout) findViewById(R.id.banner_rl);
		// Both callbacks query AdvertiseManager again instead of caching, so the adapter and the
		// count come from the same source each time they are asked.
		banner_rl.setBannerInterface(new JKBannerLayout.OnBannerInterface() {

			@Override
			public FragmentPagerAdapter getPagerAdapter() {
				ArrayList<AdvertiseData> datas = AdvertiseManager.getInstance().getBanners("apps");
				return new BannerAdapter(getSupportFragmentManager(), datas);
			}

			@Override
			public int getBannerCount() {
				ArrayList<AdvertiseData> datas = AdvertiseManager.getInstance().getBanners("apps");
				return datas.size();
			}
		});
		// The banner pages are filled before rolling starts, so rolling always runs over the
		// current banner list.
		banner_rl.updateBanner();
		banner_rl.startBannerRolling();


        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KboAppsData data = (KboAppsData) mListAdapter.getItem(position);
				// Rows without a URL do nothing on tap; the URL is passed on as a package name,
				// not as a web address.
				if(data.hasUrl()) {
					actionApps(data.getUrl());
				}

            }
        });

        reloadList();


		// Only the first "apps" banner gets a view stat, and only when the list is not empty.
		ArrayList<AdvertiseData> datas = AdvertiseManager.getInstance().getBanners("apps");
		if (datas.size()>0) {
			AdvertiseData adData = datas.get(0);
			adData.updateViewStats(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_close_ib:
			finish();
			break;
		default:
			break;
		}
	}

	private void reloadList() {
		mAppsDatas = new ArrayList<KboAppsData>();
		KBONetwork.blockRequest(KboAppsPopupActivity.this).kboapps(new KBOHttpResponseHandler() {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean bFail) {
				if (bFail) {
					Utils.noticeDialog(KboAppsPopupActivity.this, throwable.getMessage());
				} else {
					// The failure branch shows the error message and leaves the list without a new
					// adapter.
					mAppsDatas = KboAppsData.parseArray(getResult());
					createNewAdapter();
				}
			}
		});
	}

	private void createNewAdapter() {

		if (mAppsDatas!=null) {
			// The adapter gets its own copy, so later changes to mAppsDatas do not change the rows
			// on screen.
			ArrayList<KboAppsData> kboapps = new ArrayList<KboAppsData>(mAppsDatas);


			mListAdapter = new JKListAdapter<KboAppsData>(KboAppsPopupActivity.this, kboapps, new JKSimpleHolderInterface<KboAppsData>() {

				@Override
				public View getLayoutView(KboAppsData data, LayoutInflater inflater, ViewGroup parent) {
					return inflater.inflate(R.layout.listitem_kboapps, parent, false);
				}

				@Override
				public JKViewHolder createViewHolder(KboAppsData data) {
					return new KboAppsViewHolder();
				}

			});

			list_lv.setAdapter(mListAdapter);
		}
	}

	public void actionApps(String mPackage){
		try{
			Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(mPackage);
			startActivity(intent);
		}catch(Exception e){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mPackage));
			startActivity(intent);
		}
	}

    public class KboAppsViewHolder extends JKViewHolder<KboAppsData> {

    	LinearLayout item_ll;
		ImageView icon_iv;
		ImageView btn_tv;
    	TextView title_tv;
		TextView content_tv;
		Intent intent;

		@Override
		public void initView(View targetView, int position) {

			item_ll = (LinearLayout) targetView.findViewById(R.id.apps_item);
			icon_iv = (ImageView) targetView.findViewById(R.id.apps_icon);
			title_tv = (TextView) targetView.findViewById(R.id.apps_title);
			content_tv = (TextView) targetView.findViewById(R.id.apps_content);
			btn_tv = (ImageView) targetView.findViewById(R.id.apps_btn);
		}

		@Override
		public void updateData(final KboAppsData data, int position) {

			// Without an image URL, any pending load is cancelled and the icon cleared, so a
			// reused row does not show the previous item's icon.
			if(data.hasImage_url()){
				ImageLoader.getInstance().displayImage(data.getImage_url(), icon_iv, AUILHelper.getDisplayOption(0, true, true));
			}else {
				ImageLoader.getInstance().cancelDisplayTask(icon_iv);
				icon_iv.setImageDrawable(null);
			}
			title_tv.setText(data.getTitle());
			// Turns each literal two-character backslash-n in the text into a real line break, so
			// "A\nB" as sent is shown on two lines.
			content_tv.setText(data.getContent().replace("\\n","\n"));

			if(data.hasUrl()) {

				// A null launch intent means the package has no launchable activity on this
				// device, so the install button is shown; otherwise the launch button is shown.
				intent = getPackageManager().getLaunchIntentForPackage(data.getUrl());
				if(intent == null){
					btn_tv.setImageResource(R.drawable.apps_install_btn);

				}else {
					btn_tv.setImageResource(R.drawable.apps_action_btn);
				}
			}else {
				// Items without a URL show no button image.
				btn_tv.setImageDrawable(null);
			}
		}
    }
}
