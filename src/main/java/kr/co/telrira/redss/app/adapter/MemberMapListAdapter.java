/*
 * Shows map members as list rows with image, nickname, status message and distance, reusing rows
 * through a ViewHolder kept in the view tag. Each bind also decides whether a section header
 * appears above the row: one header for the signed-in user's own entry and one for row 1.
 */
package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.MemberMapData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;

public class MemberMapListAdapter extends MapDataAdapter implements View.OnClickListener {
	public MemberMapListAdapter(Context context, ArrayList<KBOMapData> objects) {
		super(context, objects);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) { // 처음에만 생성
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_membermap, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}


		MemberMapData data = (MemberMapData) getItem(position);
		holder.updateData(data, position);

		return convertView;
	}


	@Override
	public void onClick(View v) {
		MemberMapData data = (MemberMapData) v.getTag();
		if (data == null) {
			return;
		}

		switch (v.getId()) {

		}
	}



	public class ViewHolder {
		LinearLayout		title_ll;
		TextView			title_tv;

		ImageView			icon_iv;
		TextView 			nickname_tv;
		TextView 			status_tv;
		TextView 			distance_tv;


		public ViewHolder(View root) {
			title_ll = (LinearLayout) root.findViewById(R.id.title_ll);
			title_tv = (TextView) root.findViewById(R.id.title_tv);

			icon_iv = (ImageView) root.findViewById(R.id.icon_iv);
			nickname_tv = (TextView) root.findViewById(R.id.nickname_tv);
			status_tv = (TextView) root.findViewById(R.id.status_tv);
			distance_tv = (TextView) root.findViewById(R.id.distance_tv);
		}



		public void updateData(MemberMapData mapData, int position) {
			MemberData data = mapData.mMemberData;

			icon_iv.setTag(position);
			// Distance is made visible first because a reused row may have been the user's own,
			// where it was hidden.
			distance_tv.setVisibility(View.VISIBLE);

			// The signed-in user's row is matched by user ID against UserInformation and gets the
			// own-profile header without a distance; this check takes precedence over the row-1
			// header.
			if (data.getUserID().equals(UserInformation.getInstance().getUserID())) {
				title_ll.setVisibility(View.VISIBLE);
				title_tv.setText("내 프로필");

				distance_tv.setVisibility(View.GONE);
			} else if (position == 1) {
				// 1번째 값일때만 주변회원 표시함
				title_ll.setVisibility(View.VISIBLE);
				title_tv.setText("주변회원");
			} else {
				// Every other row hides the header and clears its text, so a recycled header row
				// does not keep its title.
				title_ll.setVisibility(View.GONE);
				title_tv.setText("");
			}

			// 이미지 처리
			AUILHelper.displayMemberImage(data, icon_iv, R.drawable.member_noimg, ".100");

			// 닉네임 처리
			nickname_tv.setText(data.mNickName);

			// 상태메시지 표시
			status_tv.setText(data.mStatusMessage);

			// 거리 표시
			distance_tv.setText(String.format("%.0f m", (data.mDistance * 1000)));
		}
	}
}
