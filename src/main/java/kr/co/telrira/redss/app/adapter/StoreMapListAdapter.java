/*
 * Shows map stores as list rows with image, name, phone, address and distance, reusing rows
 * through a ViewHolder in the view tag. The adapter itself is the click listener for each row's
 * icon and location views. updateData stores the row's StoreMapData in both views' tags, and
 * onClick reads it back. A tap on the location view opens MapActivity with the store's ID.
 */
package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.StoreData;
import kr.co.telrira.redss.app.data.StoreMapData;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.scene.MapActivity;

public class StoreMapListAdapter extends MapDataAdapter implements View.OnClickListener {
	public StoreMapListAdapter(Context context, ArrayList<KBOMapData> objects) {
		super(context, objects);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) { // 처음에만 생성
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_storemap, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		StoreMapData data = (StoreMapData) getItem(position);
		holder.updateData(data);
		return convertView;
	}


	@Override
	public void onClick(View v) {
		// A view with no data tag is ignored.
		StoreMapData mapData = (StoreMapData) v.getTag();
		if (mapData == null) {
			return;
		}
		StoreData data = mapData.mStoreData;

		// Only the location view has a case; a tap on the icon reaches the switch but starts
		// nothing.
		switch (v.getId()) {
			case R.id.location_iv:
				Intent intent = new Intent(getContext(), MapActivity.class);
				intent.putExtra("store_id", data.mStoreID);
				getContext().startActivity(intent);
				break;
		}
	}


	public class ViewHolder {
		View mRoot;
		ImageView	mIcon_iv;
		TextView mTitle_tv;
		TextView mAddress_tv;
		TextView mTel_tv;
		TextView distance_tv;
		ImageView mLocation_iv;

		public ViewHolder(View root) {
			mRoot = root;
			mIcon_iv = (ImageView) root.findViewById(R.id.icon_iv);
			mTitle_tv = (TextView) root.findViewById(R.id.title_tv);
			mAddress_tv = (TextView) root.findViewById(R.id.address_tv);
			mTel_tv = (TextView) root.findViewById(R.id.tel_tv);
			distance_tv = (TextView) root.findViewById(R.id.distance_tv);
			mLocation_iv = (ImageView) root.findViewById(R.id.location_iv);

			// Listeners are set once per inflated row; the data they act on changes through the
			// tags set in updateData.
			mIcon_iv.setOnClickListener(StoreMapListAdapter.this);
			mLocation_iv.setOnClickListener(StoreMapListAdapter.this);
		}


		public void updateData(StoreMapData mapData) {
			StoreData data = mapData.mStoreData;

			mIcon_iv.setTag(mapData);
			mLocation_iv.setTag(mapData);

			// 이미지 표시
			if (data.mMainImageUrl.length() > 0) {
				AUILHelper.displayCircleImage(data.mMainImageUrl,
						mIcon_iv,
						R.drawable.location_blank_image,
						getContext().getResources().getColor(R.color.thumbnail_outline_normal));
			} else {
				mIcon_iv.setImageResource(R.drawable.location_blank_image);
			}

			// 타이틀 표시
			mTitle_tv.setText(data.mStoreName);

			// 전화번호 표시
			mTel_tv.setText(data.mTel);

			// 주소 표시
			mAddress_tv.setText(data.mAddress);

			// 거리 표시
			if (data.mDistance >= 10) {
				distance_tv.setText(String.format("%.2f km", data.mDistance));
			} else {
				distance_tv.setText(String.format("%.0f m", (data.mDistance * 1000)));
			}

			// special만 다른 bg 처리
			if (mapData.isSpecial()) {
				mRoot.setBackgroundResource(R.drawable.selector_location_special_list);
			} else {
				mRoot.setBackgroundResource(R.drawable.selector_location_list);
			}
		}
	}
}
