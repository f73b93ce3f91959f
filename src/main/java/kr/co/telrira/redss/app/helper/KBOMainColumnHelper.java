/*
 * Shows the first entry of a server-supplied column list in one tappable panel on the main screen.
 * requestKBOColumn starts a non-blocking request and hides the panel while it runs. Its handler
 * parses the "data" array into mColumn and calls updateData, which either hides the panel or shows
 * it filled with the first entry's title, author and circular image. A tap on the panel reaches
 * onClick, which hands that same first entry to the OnClickColumn callback. mNetwork doubles as
 * the in-flight flag, so a second request cannot start while one is pending.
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
import kr.co.telrira.redss.app.data.ColumnData;
import kr.co.telrira.redss.app.network.KBOHttpResponseHandler;
import kr.co.telrira.redss.app.network.KBONetwork;
import kr.co.telrira.redss.app.util.JKJsonUtil;

/**
 * 칼럼창을 컨트롤하는 클래스
 */
public class KBOMainColumnHelper implements View.OnClickListener {
    // KBO Column Area
    LinearLayout kboColumn_ll;
    TextView kbocolumn_title_tv, kbocolumn_author_tv;
    ImageView kbocolumn_img_iv;

    /**
     * Parsed column list. It is an empty list while a request is pending and null after a failure,
     * so in both states clicks and reloads do nothing.
     */
    ArrayList<ColumnData> mColumn;

    OnClickColumn mClickColumn;

    Context mContext;
    KBONetwork mNetwork;

    public KBOMainColumnHelper(View root, View.OnClickListener clickListener, OnClickColumn clickColumn) {
        init(root, clickListener, clickColumn);
    }

    public void init(View root, View.OnClickListener clickListener, OnClickColumn clickColumn){
        mContext = root.getContext();
        mClickColumn = clickColumn;

        kboColumn_ll = (LinearLayout) root.findViewById(R.id.kbocolumn_ll);
        kbocolumn_title_tv = (TextView) root.findViewById(R.id.kbocolumn_title_tv);
        kbocolumn_author_tv = (TextView) root.findViewById(R.id.kbocolumn_author_tv);
        kbocolumn_img_iv = (ImageView) root.findViewById(R.id.kbocolumn_img_iv);

        // The panel reports its clicks to this helper rather than to the passed clickListener, so
        // that onClick can pick the column to hand on.
        kboColumn_ll.setOnClickListener(this);
    }

    /**
     * 칼럼 요청
     */
    public void requestKBOColumn() {
        // A non-null mNetwork means a request is already out, so repeated calls are ignored until
        // the handler clears it.
        if (mNetwork == null) {
            mNetwork = KBONetwork.nonBlockNetwork();
            mColumn = new ArrayList<ColumnData>();
            mNetwork.column(5, 0, new KBOHttpResponseHandler() {
                @Override
                public void onResult(int statusCode, Throwable throwable, boolean fail) {
                    // Cleared first, before either branch runs, so isRequesting reports false and
                    // a fresh request may start even if parsing later fails.
                    mNetwork = null;
                    if (fail) {
                        mColumn = null;
                        updateData(throwable.getMessage());
                    } else {
                        JsonArray datas = JKJsonUtil.getJsonArray(getResult(), "data");
                        try {
                            mColumn = (ArrayList<ColumnData>) (new Gson()).fromJson(datas, new TypeToken<ArrayList<ColumnData>>(){}.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mColumn = null;
                            updateData("서버로부터 뉴스를 가져올 수 없습니다.");
                            return;
                        }
                        updateData(null);
                    }
                }
            });
            // Any non-null status message, including this loading text, only hides the panel here;
            // the text itself is never displayed.
            updateData("로딩중..");
        }
    }

    /**
     * 칼럼 요청하고 있는지 확인하는 함수
     */
    public boolean isRequesting() {
        return mNetwork != null;
    }

    /**
     * Null means the data is ready to show. Any other value is a status and only changes
     * visibility.
     */
    public void updateData(String statusMsg) {
        if (statusMsg != null) {
            kboColumn_ll.setVisibility(View.GONE);
        } else {
            kboColumn_ll.setVisibility(View.VISIBLE);
            reloadColumnList();
        }
    }

    private void reloadColumnList() {
        // Only index 0 is used, so a list of five still shows one column; an empty list leaves the
        // previous texts and image in place.
        if (mColumn != null && !mColumn.isEmpty()) {
            ColumnData column = mColumn.get(0);
            kbocolumn_title_tv.setText(column.getTitle());
            kbocolumn_author_tv.setText(column.getAuthor());
            AUILHelper.displayCircleImage(column.getImageUrl(), kbocolumn_img_iv, R.drawable.column_default);
        }
    }

    public interface OnClickColumn {
        public void onClickColumn(ColumnData news);
    }

    @Override
    public void onClick(View v) {
        if (mColumn != null && !mColumn.isEmpty()) {
            mClickColumn.onClickColumn(mColumn.get(0));
        }
    }
}
