/*
 * Loads the latest news and splits it over two areas of the main screen: the first two items
 * appear as thumbnail headlines and the rest appear as plain title rows. requestKBONews sends a
 * non-blocking request, and its handler parses the "data" array into mNews, cuts the list to five
 * items and calls updateData. updateData toggles between the status text and the list and rebuilds
 * both areas through reloadNewsList. Every row is tagged with its position in mNews, so onClick
 * can pass the tapped item to OnClickNews.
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
import kr.co.telrira.redss.app.data.NewsData;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

public class KBOMainNewsHelper implements View.OnClickListener {
    RelativeLayout kbo_news_rl;
    TextView kbonews_status_tv;
    LinearLayout kbonews_ll;
    /**
     * Holds the two headline items with thumbnails, while kbonews_ll holds the plain rows from
     * index 2 onward.
     */
    LinearLayout kbonewsh_ll;

    OnClickNews mClickNews;

    ArrayList<NewsData> mNews;
    /**
     * Scratch copy used only while trimming the parsed list down to five entries.
     */
    ArrayList<NewsData> tempNews;

    Context mContext;
    KBONetwork mNetwork;

    public KBOMainNewsHelper(View root, View.OnClickListener clickListener, OnClickNews clickNews) {
        init(root, clickListener, clickNews);
    }

    public void init(View root, View.OnClickListener clickListener, OnClickNews clickNews){
        mContext = root.getContext();
        mClickNews = clickNews;

        kbo_news_rl = (RelativeLayout) root.findViewById(R.id.kbo_news_rl);
        kbonews_status_tv = (TextView) root.findViewById(R.id.kbonews_status_tv);
        kbonews_ll = (LinearLayout) root.findViewById(R.id.kbonews_ll);
        kbonewsh_ll = (LinearLayout) root.findViewById(R.id.kbonewsh_ll);

        kbo_news_rl.setOnClickListener(clickListener);
    }

    /**
     * 뉴스를 서버로부터 가져오는 함수
     */
    public void requestKBONews() {
        if (mNetwork == null) {
            mNetwork = KBONetwork.nonBlockNetwork();
            mNews = new ArrayList<NewsData>();
            // The response handler clears mNetwork before parsing, which ends the pending state
            // that blocks new calls.
            mNetwork.news("date", null, 5, 0, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int statusCode, Throwable throwable, boolean fail) {
                    mNetwork = null;
                    if (fail) {
                        mNews = null;
                        updateData(throwable.getMessage());
                    } else {
                        JsonArray datas = JKJsonUtil.getJsonArray(getResult(), "data");
                        try {
                            mNews = (ArrayList<NewsData>) (new Gson()).fromJson(datas, new TypeToken<ArrayList<NewsData>>(){}.getType());
                            // Keeps only the first five items. For example, seven parsed items are
                            // copied to tempNews and items 0 to 4 are copied back. Any exception
                            // while parsing or trimming falls to the catch and shows the error
                            // status.
                            if (mNews.size() > 5) {
                                tempNews = new ArrayList<NewsData>();
                                tempNews.addAll(mNews);
                                mNews = new ArrayList<NewsData>();
                                for (int i = 0; i < 5; i++) {
                                    mNews.add(tempNews.get(i));
                                }
                            }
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
            updateData("로딩중..");
        }
    }

    /**
     * 뉴스를 요청하고 있는지 확인하는 함수
     */
    public boolean isRequesting() {
        return mNetwork != null;
    }

    public void updateData(String statusMsg) {
        if (statusMsg != null) {
            // Only kbonews_ll and the status line are toggled; the headline area keeps its
            // visibility and is refreshed only by reloadNewsList.
            kbonews_ll.setVisibility(View.GONE);
            kbonews_status_tv.setVisibility(View.VISIBLE);
            kbonews_status_tv.setText(statusMsg);
        } else {
            kbonews_ll.setVisibility(View.VISIBLE);
            kbonews_status_tv.setVisibility(View.INVISIBLE);
            reloadNewsList();
        }
    }

    private void reloadNewsList() {
        if (mNews != null) {
            // 초기화
            kbonews_ll.removeAllViews();
            // Both areas are cleared before rebuilding, because each reload re-adds every row.
            kbonewsh_ll.removeAllViews();

            // 리스트 붙히기
            NewsData news;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            for (int i = 0; i < mNews.size(); i++) {
                news = mNews.get(i);
                // Indices 0 and 1 become headline cards. With five items, indices 2, 3 and 4
                // become title rows. With two or fewer items, the plain list stays empty.
                if(i == 0 || i== 1){
                    LinearLayout listLayout = (LinearLayout) inflater.inflate(R.layout.listitem_main_newsh, kbonewsh_ll, false);
                    listLayout.setTag(Integer.valueOf(i));
                    listLayout.setOnClickListener(this);

                    ImageView preview_iv = (ImageView) listLayout.findViewById(R.id.preview_iv);
                    // The thumbnail is scaled to the card's width using the display options from
                    // AUILHelper.
                    AUILHelper.displayFitWidth(news.getThumb_url(), preview_iv, AUILHelper.getDisplayOption(0, true, false));

                    TextView title_tv = (TextView) listLayout.findViewById(R.id.title_tv);
                    title_tv.setText(news.getTitle());
                    kbonewsh_ll.addView(listLayout);
                }else{
                    RelativeLayout listLayout = (RelativeLayout) inflater.inflate(R.layout.listitem_main_news, kbonews_ll, false);
                    listLayout.setTag(Integer.valueOf(i));
                    listLayout.setOnClickListener(this);
                    TextView title_tv = (TextView) listLayout.findViewById(R.id.title_tv);
                    title_tv.setText(news.getTitle());
                    // The last row of the whole list hides its underline, so no separator is drawn
                    // below the final item.
                    if (mNews.size() - 1 == i) {
                        listLayout.findViewById(R.id.underline).setVisibility(View.GONE);
                    }
                    kbonews_ll.addView(listLayout);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // Checks both null and size, since the tag index refers to the list that existed when the
        // rows were built.
        if (mNews != null && mNews.size() > index) {
            if (mClickNews != null) {
                mClickNews.onClickNews(mNews.get(index));
            }
        }
    }

    public interface OnClickNews {
        public void onClickNews(NewsData news);
    }
}
