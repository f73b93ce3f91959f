/*
 * Shows a popup with one store's name, address, phone, description and image. The store is found
 * by the "store_id" extra in the map data currently held by MapDataManager. When either the map
 * data or the store is missing, updateData is skipped, so the views keep whatever the layout sets,
 * and the call and share buttons do nothing. The fields are filled once, in onCreate.
 */
package kr.co.telrira.redss.app.scene;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.core.KBOActivity;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.StoreData;
import kr.co.telrira.redss.app.data.StoreMapData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;

public class StoreDetailActivity extends KBOActivity implements View.OnClickListener {
    private String TAG = "StoreDetailActivity";

    public StoreMapData mStoreMapData;

    TextView store_tv, address_tv, tel_tv, content_tv;
    ImageView image_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        ((TextView)findViewById(R.id.popup_title_tv)).setText(R.string.top_store_detail);
        findViewById(R.id.popup_close_ib).setOnClickListener(this);

        image_iv = (ImageView) findViewById(R.id.image_iv);
        store_tv = (TextView) findViewById(R.id.store_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
        tel_tv = (TextView) findViewById(R.id.tel_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);

        findViewById(R.id.tel_ib).setOnClickListener(this);
        findViewById(R.id.share_ib).setOnClickListener(this);

        if (MapDataManager.getCurrentMapDatas() != null) {
            String store_id = getIntent().getStringExtra("store_id");
            // The current map data is searched by id, and the match is cast to StoreMapData; a
            // null result leaves mStoreMapData null, which both button handlers check.
            mStoreMapData = (StoreMapData) MapDataManager.getCurrentMapDatas().findWithStoreID(store_id);
            if (mStoreMapData != null)
                updateData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_close_ib:
                finish();
                break;
            case R.id.tel_ib:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. Nothing happens when there is no store or its phone is null or empty.
                if (mStoreMapData != null && mStoreMapData.mStoreData.mTel != null && mStoreMapData.mStoreData.mTel.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mStoreMapData.mStoreData.mTel));
                    startActivity(intent);
                }
                break;
            case R.id.share_ib:
                if (mStoreMapData == null)
                    break;
                // The shared text joins the store address, a fixed recommendation text and the
                // current user's nickname. ShareActivity receives it along with the main image,
                // the store name and an app link with its title.
                Intent intent = new Intent(StoreDetailActivity.this, ShareActivity.class);
                String nickname = UserInformation.getInstance().getNickName();
                intent.putExtra("share_picture", mStoreMapData.mStoreData.mMainImageUrl);
                intent.putExtra("share_subject", mStoreMapData.mStoreData.mStoreName);
                intent.putExtra("share_content", mStoreMapData.mStoreData.mAddress + "\n\n여기어때요?\n Ballpark APP에서 추천하는 이곳\n" + nickname + "님과 함께 방문해 보시는건 어떨까요?");
                intent.putExtra("share_linkurl", "https://play.google.com/store/apps/details?id=com.example.app");
                intent.putExtra("share_linktitle", "Ballpark APP 실행하기");

                startActivity(intent);
                break;
        }
    }

    public void updateData() {
        StoreData storeData = mStoreMapData.mStoreData;

        store_tv.setText(storeData.mStoreName);
        address_tv.setText(storeData.mAddress);
        tel_tv.setText(storeData.mTel);
        content_tv.setText(storeData.mDescription);
        // A non-empty detail image address is loaded through the image loader, with
        // detail_blank_image passed to the display options; an empty address shows the blank image
        // directly.
        if (storeData.mDetailImageUrl.length() > 0) {
            ImageLoader.getInstance().displayImage(storeData.mDetailImageUrl, image_iv, AUILHelper.getDisplayOption(R.drawable.detail_blank_image, true, true));
        }else{
            image_iv.setImageResource(R.drawable.detail_blank_image);
        }
    }
}
