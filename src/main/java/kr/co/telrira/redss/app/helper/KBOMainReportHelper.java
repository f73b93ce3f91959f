/*
 * Fetches a short list of report articles and shows them as a plain list of titles beneath a
 * status line. requestKBOReport starts a non-blocking request, and its handler parses the "data"
 * array into mNews and calls updateData. updateData shows either the status text or the list, and
 * for the list it rebuilds one row per item. Each row carries its index as a tag, so onClick
 * passes the matching NewsData to OnClickNews. The outer container's clicks go to the listener the
 * caller supplied.
 */
package kr.co.telrira.redss.app.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class KBOMainReportHelper implements View.OnClickListener {
    RelativeLayout kbo_report_rl;
    TextView kboreport_status_tv;
    LinearLayout kboreport_ll;

    OnClickNews mClickNews;

    /**
     * Report items from the last successful parse. It is empty while a request runs and null after
     * a failure.
     */
    ArrayList<NewsData> mNews;

    Context mContext;
    KBONetwork mNetwork;

    public KBOMainReportHelper(View root, View.OnClickListener clickListener, OnClickNews clickNews) {
        init(root, clickListener, clickNews);
    }

    public void init(View root, View.OnClickListener clickListener, OnClickNews clickNews){
        mContext = root.getContext();
        mClickNews = clickNews;

        kbo_report_rl = (RelativeLayout) root.findViewById(R.id.kbo_report_rl);
        kboreport_status_tv = (TextView) root.findViewById(R.id.kboreport_status_tv);
        kboreport_ll = (LinearLayout) root.findViewById(R.id.kboreport_ll);

        kbo_report_rl.setOnClickListener(clickListener);
    }

    /**
     * 취재보고 서버로부터 가져오는 함수
     */
    public void requestKBOReport() {
        // mNetwork acts as the busy flag, so calling again during a request has no effect.
        if (mNetwork == null) {
            mNetwork = KBONetwork.nonBlockNetwork();
            mNews = new ArrayList<NewsData>();
            mNetwork.kbonews(5, 0, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int statusCode, Throwable throwable, boolean fail) {
                    // Cleared on every response, so isRequesting turns false before the result is
                    // handled.
                    mNetwork = null;
                    if (fail) {
                        mNews = null;
                        updateData(throwable.getMessage());
                    } else {
                        JsonArray datas = JKJsonUtil.getJsonArray(getResult(), "data");
                        try {
                            mNews = (ArrayList<NewsData>) (new Gson()).fromJson(datas, new TypeToken<ArrayList<NewsData>>(){}.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mNews = null;
                            updateData("서버로부터 뉴스를 가져올 수 없습니다.");
                            return;
                        }
                        updateData(null);
                    }
                }
            });
            // Shows the loading status until the handler replaces it with the list or an error
            // message.
            updateData("로딩중..");
        }
    }

    /**
     * 취재보고 요청하고 있는지 확인하는 함수
     */
    public boolean isRequesting() {
        return mNetwork != null;
    }

    public void updateData(String statusMsg) {
        if (statusMsg != null) {
            kboreport_ll.setVisibility(View.GONE);
            kboreport_status_tv.setVisibility(View.VISIBLE);
            kboreport_status_tv.setText(statusMsg);
        } else {
            kboreport_ll.setVisibility(View.VISIBLE);
            kboreport_status_tv.setVisibility(View.INVISIBLE);
            reloadNewsList();
        }
    }

    private void reloadNewsList() {
        if (mNews != null) {
            // 초기화
            kboreport_ll.removeAllViews();

            // 리스트 붙히기
            NewsData news;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Unlike the news helper, no item count is imposed here; every parsed item gets a row.
            for (int i = 0; i < mNews.size(); i++) {
                news = mNews.get(i);

                RelativeLayout listLayout = (RelativeLayout) inflater.inflate(R.layout.listitem_main_news, kboreport_ll, false);
                listLayout.setTag(Integer.valueOf(i));
                listLayout.setOnClickListener(this);
                TextView title_tv = (TextView) listLayout.findViewById(R.id.title_tv);
                title_tv.setText(news.getTitle());
                // The final row hides its underline. With three items, rows 0 and 1 keep their
                // separators and row 2 does not.
                if (mNews.size() - 1 == i) {
                    listLayout.findViewById(R.id.underline).setVisibility(View.GONE);
                }
                kboreport_ll.addView(listLayout);
            }

        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // The stored tag index is checked against the current list size before the item is handed
        // to the callback.
        if (mNews.size() > index) {
            if (mClickNews != null) {
                mClickNews.onClickNews(mNews.get(index));
            }
        }
    }

    public interface OnClickNews {
        public void onClickNews(NewsData news);
    }
}
