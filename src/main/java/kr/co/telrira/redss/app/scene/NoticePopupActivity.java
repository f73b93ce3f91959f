/*
 * Shows notices in a popup with a title bar and a close button. createNewAdapter, called once from
 * onCreate, binds a JKListAdapter only when mNoticeDatas is non-null. The adapter is built over a
 * copy of that list, and its rows use listitem_notice with NoticeViewHolder, which writes each
 * notice's title and time.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.core.JKListAdapter;
import kr.co.telrira.redss.app.adapter.core.JKSimpleHolderInterface;
import kr.co.telrira.redss.app.adapter.core.JKViewHolder;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.NoticeData;

/**
 * 공지 팝업 화면
 */
public class NoticePopupActivity extends KBOActivity implements View.OnClickListener {

    /**
     * This list is the source for the adapter. createNewAdapter does nothing while it is null.
     */
    ArrayList<NoticeData> mNoticeDatas;
    JKListAdapter<NoticeData> mListAdapter;

    ListView list_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_popup);

        ((TextView) findViewById(R.id.popup_title_tv)).setText(getString(R.string.notice_title));
        // Closing goes through finish(), which is the only exit the screen wires up itself.
        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        list_lv=(ListView)findViewById(R.id.list_lv);

        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeData noticeData = mListAdapter.getItem(position);
            }
        });

        // This runs after list_lv is found, since the adapter is attached to it.
        createNewAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_close_ib:
                finish();
                break;
        }
    }

    private void createNewAdapter() {
        // With a null list no adapter is set, and the ListView stays empty.
        if (mNoticeDatas != null) {

            // ArrayList's copy constructor makes a shallow copy, so adding or removing entries in
            // mNoticeDatas later does not change the adapter's rows unless it is rebuilt.
            ArrayList<NoticeData> temp = new ArrayList<NoticeData>(mNoticeDatas);

            //신규 생성.
            mListAdapter = new JKListAdapter<NoticeData>(this, temp, new JKSimpleHolderInterface<NoticeData>() {
                @Override
                public View getLayoutView(NoticeData item, LayoutInflater inflater, ViewGroup parent) {
                    return inflater.inflate(R.layout.listitem_notice, parent, false);
                }

                @Override
                public JKViewHolder createViewHolder(NoticeData item) {
                    return new NoticeViewHolder();
                }
            });

            list_lv.setAdapter(mListAdapter);
        }
    }

    //공지 목록을 위한 ViewHolder.
    public class NoticeViewHolder extends JKViewHolder<NoticeData> {
        TextView title_tv, time_tv;
        ImageView icon_iv;

        @Override
        public void initView(View parent, int position) {
            // The views are found by their notice_* ids in listitem_notice, once per holder.
            title_tv = (TextView) parent.findViewById(R.id.notice_title);
            time_tv = (TextView) parent.findViewById(R.id.notice_time);
            icon_iv = (ImageView) parent.findViewById(R.id.notice_icon);
        }

        @Override
        public void updateData(NoticeData data, int position) {
            // Each bind writes both title and time, so a row never keeps text from an earlier
            // notice.
            title_tv.setText(data.getTitle());

            time_tv.setText(data.getTime());
        }
    }

}
