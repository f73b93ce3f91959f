/*
 * Binds a paged list of members to friend rows, each showing a member image, nickname and status
 * message. getView first takes the row from the base page adapter. It inflates a new friend row
 * only when that returns null, and keeps a ViewHolder in the view's tag. The JKListDeleteHelper
 * passed to the constructor is shared state: the adapter clears it once, then every bind reads its
 * delete mode and its selected indexes to show or hide a check mark.
 */
package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.custom.JKNetworkPageData;
import kr.co.telrira.redss.app.custom.JKPageAdapter;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.JKListDeleteHelper;

public class FriendListAdapter extends JKPageAdapter<MemberData> {

	/**
	 * Selections are looked up by row position, not by member, so check marks stay with positions
	 * if the underlying data changes order.
	 */
	private JKListDeleteHelper<MemberData> mDeleteHelper;


	public FriendListAdapter(Context ctx, JKNetworkPageData<MemberData> datas, JKListDeleteHelper<MemberData> deleteHelper) {
		super(ctx, datas);
		mDeleteHelper = deleteHelper;
		mDeleteHelper.clear();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder;

		if (view == null) {
			// 없을 때만 생성
			view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_friendlist, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A reused view without a tag leaves holder null; the row is then returned without
		// binding.
		if (holder != null) {
			MemberData data = getItem(position);
			holder.updateData(data, position);
		}

		return view;
	}




	public class ViewHolder {
		ImageView icon_iv;
		TextView nickname_tv;
		TextView status_tv;

		ImageView check_iv;

		public ViewHolder(View root) {
			icon_iv = (ImageView) root.findViewById(R.id.icon_iv);
			nickname_tv = (TextView) root.findViewById(R.id.nickname_tv);
			status_tv = (TextView) root.findViewById(R.id.status_tv);
			check_iv = (ImageView) root.findViewById(R.id.check_iv);
		}


		public void updateData(MemberData memberData, int position) {
			// Outside delete mode the check view is GONE and takes no space; inside it, its
			// selected state mirrors whether this position is recorded in the helper.
			if (mDeleteHelper.getDeleteMode()) {
				// 삭제 모드일 때
				check_iv.setVisibility(View.VISIBLE);

				if (mDeleteHelper.existIndex(position)) {
					// 선택되었을 때
					check_iv.setSelected(true);
				} else {
					check_iv.setSelected(false);
				}
			} else {

				check_iv.setVisibility(View.GONE);
			}


			// 이미지 처리
			AUILHelper.displayMemberImage(memberData, icon_iv, R.drawable.member_noimg, ".100");

			// 닉네임 표시
			nickname_tv.setText(memberData.getNickName());

			// 상태메시지 표시
			status_tv.setText(memberData.mStatusMessage);
		}
	}
}
