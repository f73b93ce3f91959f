/*
 * Fetches a short list of highlight videos and lays them out as a fixed row of three video cells,
 * with a status line shown in place of the row while loading or after an error. requestHighlight
 * issues a non-blocking request whose handler parses the "data" array into mHighlights and calls
 * updateData. updateData swaps between the status text and the cell row and rebuilds the cells
 * from mHighlights. Each cell is tagged with its position, and onClick uses that tag to look up
 * the video and pass it to OnClickHighlight. The outer area's clicks go to the listener supplied
 * by the caller instead.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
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

public class KBOMainHighLightHelper implements View.OnClickListener {
    RelativeLayout kbo_highlight_rl;
    TextView kbohighlight_status_tv;
    LinearLayout kbohighlight_ll;

    OnClickHighlight mClickHighlight;

    /**
     * Parsed highlight videos. It is an empty list during a request and null after a failed
     * request or parse.
     */
    ArrayList<KBOYoutubeData> mHighlights;

    Context mContext;
    KBONetwork mNetwork;

    public KBOMainHighLightHelper(View root, View.OnClickListener clickListener, OnClickHighlight clicked) {
        init(root, clickListener, clicked);
    }

    public void init(View root, View.OnClickListener clickListener, OnClickHighlight clickNews) {
        mContext = root.getContext();
        mClickHighlight = clickNews;

        kbo_highlight_rl = (RelativeLayout) root.findViewById(R.id.kbo_highlight_rl);
        kbohighlight_status_tv = (TextView) root.findViewById(R.id.kbohighlight_status_tv);
        kbohighlight_ll = (LinearLayout) root.findViewById(R.id.kbohighlight_ll);

        // The outer container uses the caller's listener; only the cells built in
        // reloadHighLightList route clicks to this helper.
        kbo_highlight_rl.setOnClickListener(clickListener);
    }

    /**
     * 하이라이트 요청
     */
    public void requestHighlight() {
        // The request runs only when none is pending, because mNetwork stays set until the
        // response handler clears it.
        if (mNetwork == null) {
            mNetwork = KBONetwork.nonBlockNetwork();
            mHighlights = new ArrayList<KBOYoutubeData>();
            mNetwork.highlight(3, 0, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int statusCode, Throwable throwable, boolean fail) {
                    // Reset before handling the result so that a new request is allowed again on
                    // success and on failure.
                    mNetwork = null;
                    if (fail) {
                        mHighlights = null;
                        updateData(throwable.getMessage());
                    } else {
                        JsonArray datas = JKJsonUtil.getJsonArray(getResult(), "data");
                        try {
                            mHighlights = (ArrayList<KBOYoutubeData>) (new Gson()).fromJson(datas, new TypeToken<ArrayList<KBOYoutubeData>>(){}.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHighlights = null;
                            updateData("서버로부터 하일라이트를 가져오는데 실패하였습니다.");
                            return;
                        }
                        updateData(null);
                    }
                }
            });
            updateData("로딩중..");
        }
    }

    /**
     * 하이라이트 요청하고 있는지 확인하는 함수
     */
    public boolean isRequesting() {
        return mNetwork != null;
    }

    /**
     * A non-null message hides the cells and shows that message in the status line. Null shows the
     * cells and rebuilds them from mHighlights.
     */
    public void updateData(String statusMsg) {
        if (statusMsg != null) {
            kbohighlight_ll.setVisibility(View.GONE);
            kbohighlight_status_tv.setVisibility(View.VISIBLE);
            kbohighlight_status_tv.setText(statusMsg);
        } else {
            kbohighlight_ll.setVisibility(View.VISIBLE);
            kbohighlight_status_tv.setVisibility(View.INVISIBLE);
            reloadHighLightList();
        }
    }

    private void reloadHighLightList() {
        // With a null list the old cells remain, although updateData has already made them
        // visible.
        if (mHighlights != null) {
            // 초기화
            kbohighlight_ll.removeAllViews();

            // 리스트 붙히기
            KBOYoutubeData data;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Always builds exactly three cells regardless of list size. For example, with two
            // videos, cells 0 and 1 get thumbnail and title, and cell 2 is an empty placeholder.
            for (int i = 0; i < 3; i++) {
                data = null;
                if (mHighlights.size() > i) {
                    data = mHighlights.get(i);
                }
                LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.inflate_kbomainvideo, kbohighlight_ll, false);
                // The position is stored as the tag; onClick reads it back to find the matching
                // video.
                listLayout.setTag(Integer.valueOf(i));
                listLayout.setOnClickListener(this);
                TextView video_title_tv = (TextView) listLayout.findViewById(R.id.video_title_tv);
                ImageView video_thumbnail_iv = (ImageView) listLayout.findViewById(R.id.video_thumbnail_iv);
                ImageView video_play_iv = (ImageView) listLayout.findViewById(R.id.video_play_iv);

                if (data != null) {
                    data.adjustThumbnail(video_thumbnail_iv);
                    video_title_tv.setText(data.getTitle());
                } else {
                    // A placeholder cell hides its play icon. Clicking it is ignored in onClick,
                    // because its index is not below the list size.
                    video_play_iv.setVisibility(View.GONE);
                }
                kbohighlight_ll.addView(listLayout);
            }
        }
    }

    public interface OnClickHighlight {
        public void onClickHighlight(KBOYoutubeData news);
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Guards against placeholder cells, whose index is at or beyond the number of videos
        // returned.
        if (mHighlights.size() > index) {
            if (mClickHighlight != null) {
                mClickHighlight.onClickHighlight(mHighlights.get(index));
            }
        }
    }
}
