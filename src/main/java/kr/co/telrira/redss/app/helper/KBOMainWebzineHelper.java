/*
 * Loads KBO webzine issues and shows the first one in a single card on the main screen.
 * requestKBOWebzine starts one non-blocking request, its callback parses the "data" array into
 * mWebzine, and updateData then shows or hides the card. reloadColumnList fills the card from the
 * first issue, and onClick passes that same issue to the OnClickWebzine callback.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.WebzineData;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class KBOMainWebzineHelper implements View.OnClickListener {
	
	Context mContext;
	KBONetwork mNetwork;
	LinearLayout kbowebzine_ll;
	ImageView kbowebzine_month_iv;
	TextView kbowebzine_title_tv;
	TextView kbowebzine_desc_tv;
	TextView kbowebzine_date_tv;
	ImageView kbowebzine_cover_iv;
	OnClickWebzine mClickWebzine;
	
	ArrayList<WebzineData> mWebzine; 
	
	public interface OnClickWebzine {
		public void onClickWebzine(WebzineData _data);
	}

	public KBOMainWebzineHelper(View root, View.OnClickListener clickListener , OnClickWebzine clickWebzine) {
		init(root, clickListener, clickWebzine);
	}
	
	public void init(View root, View.OnClickListener clickListener , OnClickWebzine clickWebzine) {
		mContext = root.getContext();
		mClickWebzine = clickWebzine;

		kbowebzine_ll = (LinearLayout) root.findViewById(R.id.webzine_ll);
		kbowebzine_month_iv = (ImageView) root.findViewById(R.id.webzine_month_iv);
		kbowebzine_title_tv = (TextView) root.findViewById(R.id.webzine_title_tv);
		kbowebzine_desc_tv = (TextView) root.findViewById(R.id.webzine_desc_tv);
		kbowebzine_date_tv = (TextView) root.findViewById(R.id.webzine_date_tv);
		kbowebzine_cover_iv = (ImageView) root.findViewById(R.id.webzine_cover_iv);
		// The card forwards taps to this helper, not to the listener passed in, so onClick below
		// handles them.
		kbowebzine_ll.setOnClickListener(this);
	}
	
	public void requestKBOWebzine() {
		// Ignored while a request is in flight; mNetwork is the in-flight marker that isRequesting
		// reads.
		if(mNetwork == null) {
			mNetwork = KBONetwork.nonBlockNetwork();
			mWebzine = new ArrayList<WebzineData>();
			mNetwork.webzine( new KBOHttpResponseHandler() {
				@Override
				public void onResult(int statusCode, Throwable e, boolean is_error) {
					// Cleared first so every outcome, including a parse failure, ends the request.
					mNetwork = null;
					if(is_error) {
						mWebzine = null;
						updateData(e.getMessage());
					} else {
						JsonArray datas = JKJsonUtil.getJsonArray(getResult(), "data");
						try {
							// The TypeToken subclass keeps the element type, so Gson builds
							// WebzineData objects.
							mWebzine = new Gson().fromJson(datas, new TypeToken<ArrayList<WebzineData>>() {}.getType());
						} catch (Exception except) {
							except.printStackTrace();
							mWebzine = null;
							updateData("서버로부터 뉴스를 가져올 수 없습니다.");
							return;
						}
						updateData(null);
					}
				}
			});
			updateData("로딩중..");
		}
	}

	public boolean isRequesting() {
		return mNetwork != null;
	}

	/**
	 * Any status text, including the loading and error messages, only hides the card; this helper
	 * never displays the text itself.
	 */
	public void updateData(String statusMsg) {
		if(statusMsg != null) {
			kbowebzine_ll.setVisibility(View.GONE);
		} else {
			kbowebzine_ll.setVisibility(View.VISIBLE);
			reloadColumnList();
		}
	}
	private void reloadColumnList() {
		if(mWebzine != null && !mWebzine.isEmpty()) {
			// Only the latest issue is shown
			WebzineData webzine = mWebzine.get(0);
			// getMonthImage is passed to getDrawable, so it supplies a drawable resource id.
			kbowebzine_month_iv.setImageDrawable(mContext.getResources().getDrawable(webzine.getMonthImage()));
			kbowebzine_title_tv.setText("웹진 : 더베이스볼");
			kbowebzine_desc_tv.setText(webzine.getDesc());
			kbowebzine_date_tv.setText(webzine.getYearMonth());
			AUILHelper.displayFitWidth(webzine.getCover_url(), kbowebzine_cover_iv, AUILHelper.getDisplayOption(0, true, false));
		}
	}
	
	@Override
	public void onClick(View v) {
		// The same empty check as the card fill, so a tap does nothing while the list is null or
		// empty.
		if(mWebzine != null && !mWebzine.isEmpty()) {
			mClickWebzine.onClickWebzine(mWebzine.get(0));
		}
	}
	
	
}
