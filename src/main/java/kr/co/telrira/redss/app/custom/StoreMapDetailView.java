/*
 * A map detail panel for a store: it finds its child views when attached to the window, fills them
 * from the store record in the current map data, and on the detail button fetches the store's full
 * details before opening the store detail screen. updateData can arrive before the child views
 * exist; then it only clears isUpdatedData, and onAttachedToWindow replays the update with
 * getCurrentData and mDataChanged once the views are bound. Click handling reads the store from
 * getCurrentData, which is why enableUsingData accepts only StoreMapData.
 */
package kr.co.telrira.redss.app.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.StoreData;
import kr.co.telrira.redss.app.data.StoreMapData;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.StoreDetailActivity;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONObject;

public class StoreMapDetailView extends MapDetailView implements View.OnClickListener
{
    // 로딩된 데이타를 담고 있는지 여부
    boolean                        isUpdatedData = true;

    // Views
    private ImageView              icon_iv;
    private TextView               title_tv;
    private TextView               address_tv;
    private TextView               tel_tv;
    private ImageButton            detail_ib;

    public StoreMapDetailView(Context context)
    {
        super(context);
    }

    public StoreMapDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Views are looked up here rather than in the constructors, so any updateData call made
        // before attachment sees icon_iv as null and defers.
        icon_iv = (ImageView) findViewById(R.id.icon_iv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        tel_tv = (TextView) findViewById(R.id.tel_tv);
        detail_ib = (ImageButton) findViewById(R.id.detail_ib);
        icon_iv.setOnClickListener(this);
        detail_ib.setOnClickListener(this);

        // The base attach step runs only after the views and click listeners are bound, and the
        // deferred update runs after it.
        super.onAttachedToWindow();

        // isUpdatedData is false only when an earlier updateData found no views; the replay reuses
        // the stored data and listener rather than new input.
        if (!isUpdatedData)
        {
            updateData(getCurrentData(), mDataChanged);
        }
    }

    @Override
    public void updateData(KBOMapData data, OnMapDetailViewDataChanged listener)
    {
        // The base class is updated for every data type; only StoreMapData goes on to fill the
        // views below.
        super.updateData(data, listener);

        if (data instanceof StoreMapData)
        {
            StoreMapData mapData = (StoreMapData) data;
            StoreData store = mapData.mStoreData;

            // A null icon view stands for views not yet bound, so the text and image are left for
            // the replay in onAttachedToWindow.
            if (icon_iv == null)
            {
                isUpdatedData = false;
            }
            else
            {
                // 이미지
                if (store.mMainImageUrl.length() > 0)
                    AUILHelper.displayCircleImage(store.mMainImageUrl, icon_iv, R.drawable.location_blank_image, getResources().getColor(R.color.thumbnail_outline_normal));

                // 데이타
                title_tv.setText(store.mStoreName);
                address_tv.setText(store.mAddress);
                tel_tv.setText(store.mTel);
            }
        }
    }

    @Override
    public boolean enableUsingData(KBOMapData data)
    {
        // Only StoreMapData instances pass, so the cast in onClick matches what this panel is
        // given.
        return data instanceof StoreMapData;
    }

    @Override
    public void onClick(View v)
    {
        // Both the icon and the detail button route here, but only the detail button has a case;
        // an icon tap falls through the switch with no action.
        StoreMapData mapData = (StoreMapData) getCurrentData();
        final StoreData data = mapData.mStoreData;
        switch (v.getId())
        {
        case R.id.detail_ib:
            String shopID = data.mStoreID;

            KBONetwork_old.blockNetwork(getContext()).getStoreDetailInfo(shopID, new KBOHttpResponseHandler_old(true) {
                @Override
                public void onResult(int statusCode, Throwable throwable, boolean fail)
                {
                    // On failure the throwable's message is shown in a notice dialog and no screen
                    // is opened.
                    if (fail)
                    {
                        Utils.noticeDialog(StoreMapDetailView.this.getContext(), throwable.getMessage());
                    }
                    else
                    {
                        JSONObject jsonData = getResult().optJSONObject("data");
                        // The record is looked up again by ID in MapDataManager's current map data
                        // and parsed in place, so holders of that shared record see the fetched
                        // details.
                        StoreMapData data = (StoreMapData) MapDataManager.getCurrentMapDatas().findWithStoreID(shopID);
                        data.mStoreData.parseFromData(jsonData);

                        Intent intent = new Intent(StoreMapDetailView.this.getContext(), StoreDetailActivity.class);
                        // Only the store ID travels in the intent; the parsed details stay in the
                        // shared map data.
                        intent.putExtra("store_id", data.mStoreData.mStoreID);
                        StoreMapDetailView.this.getContext().startActivity(intent);
                    }
                }
            });
            break;
        }
    }
}
