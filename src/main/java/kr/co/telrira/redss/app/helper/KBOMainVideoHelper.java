/*
 * Loads a short list of KBO video news and shows it as three fixed slots on the main screen.
 * requestHighlight starts one non-blocking request, shows a loading status, and its callback
 * parses the "data" array into mVideos before calling updateData. updateData either shows a status
 * text or reveals the video area and calls reloadVideoList, which inflates the slots tagged with
 * their index. onClick uses that tag to pick the matching video and forwards it to the
 * OnClickVideo callback.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.KBOYoutubeData;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class KBOMainVideoHelper implements View.OnClickListener {
	
	Context mContext;
	KBONetwork mNetwork;
	RelativeLayout kbo_video_rl;
	RelativeLayout kbo_video_rl2;
	LinearLayout kbo_video_ll;
	TextView kbo_video_status_tv;
	OnClickVideo mClickVideo;
	
	ArrayList<KBOYoutubeData> mVideos; 
	
	public interface OnClickVideo {
		public void onClickVideo(KBOYoutubeData _data);
	}

	public KBOMainVideoHelper(View root, View.OnClickListener clickListener , OnClickVideo clicked) {
		init(root, clickListener, clicked);
	}
	
	public void init(View root, View.OnClickListener clickListener , OnClickVideo clicked) {
		mContext = root.getContext();
		mClickVideo = clicked;
		
		// Only the first container forwards taps to the caller's listener; the individual video
		// slots use this helper.
		kbo_video_rl = (RelativeLayout) root.findViewById(R.id.kbo_video_rl);
		kbo_video_rl2 = (RelativeLayout) root.findViewById(R.id.kbo_video_rl2);
		kbo_video_status_tv = (TextView) root.findViewById(R.id.kbo_video_status_tv);
		kbo_video_ll = (LinearLayout) root.findViewById(R.id.kbo_video_ll);
		kbo_video_rl.setOnClickListener(clickListener);
	}
	
	/**
	 * Ignored while a request is in flight; the request passes 3 and 0 to videonews.
	 */
	public void requestHighlight() {
		if(mNetwork == null) {
			mNetwork = KBONetwork.nonBlockNetwork();
			mVideos = new ArrayList<KBOYoutubeData>();
			mNetwork.videonews(3, 0, new KBOHttpResponseHandler() {
				@Override
				public void onResult(int statusCode, Throwable e, boolean is_error) {
					// Cleared before parsing, so a parse failure still allows a new request.
					mNetwork = null;
					if(is_error) {
						mVideos = null;
						updateData(e.getMessage());
					} else {
						JsonArray datas = JKJsonUtil.getJsonArray(getResult(), "data");
						Log.d("test", datas.toString());

						try {
							// Gson needs the TypeToken subclass to build KBOYoutubeData elements
							// instead of untyped maps.
							mVideos = new Gson().fromJson(datas, new TypeToken<ArrayList<KBOYoutubeData>>() {}.getType());
						} catch (Exception except) {
							except.printStackTrace();
							mVideos = null;
							updateData("서버로부터 영상뉴스를 가져오는데 실패하였습니다.");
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
	 * A non-null message hides the list and shows the text; null reveals both containers and
	 * rebuilds the slots.
	 */
	public void updateData(String statusMsg) {
		if(statusMsg != null) {
			kbo_video_ll.setVisibility(View.GONE);
			kbo_video_status_tv.setVisibility(View.VISIBLE);
			kbo_video_status_tv.setText(statusMsg);
		} else {
			kbo_video_rl.setVisibility(View.VISIBLE);
			kbo_video_rl2.setVisibility(View.VISIBLE);
			kbo_video_ll.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the status text's space in the layout, unlike the GONE used for the
			// list.
			kbo_video_status_tv.setVisibility(View.INVISIBLE);
			reloadVideoList();
		}
	}
	private void reloadVideoList() {
		// A null list, left by an error, skips the rebuild, so no slots are drawn.
		if(mVideos != null) {
			kbo_video_ll.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Always three slots; slots without a video hide the play icon
			for(int i=0; i < 3; i++) {
				KBOYoutubeData data = null;
				if(mVideos.size() > i) {
					data = mVideos.get(i);
				}
				LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.inflate_kbomainvideo, kbo_video_ll, false);
				listLayout.setTag(Integer.valueOf(i));
				listLayout.setOnClickListener(this);
				TextView video_title_tv = (TextView) listLayout.findViewById(R.id.video_title_tv);
				ImageView video_thumbnail_iv = (ImageView) listLayout.findViewById(R.id.video_thumbnail_iv);
				ImageView video_play_iv = (ImageView) listLayout.findViewById(R.id.video_play_iv);
				if(data != null) {
					data.adjustThumbnail(video_thumbnail_iv);
					video_title_tv.setText(data.getTitle());
				} else {
					video_play_iv.setVisibility(View.GONE);
				}
				kbo_video_ll.addView(listLayout);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// Taps on empty slots are ignored: with one video, slot 2 gives index 2, which is not
		// below the size of 1.
		if(mVideos.size() > index) {
			if(mClickVideo != null) {
				mClickVideo.onClickVideo(mVideos.get(index));
			}
		}
	}
	
}
