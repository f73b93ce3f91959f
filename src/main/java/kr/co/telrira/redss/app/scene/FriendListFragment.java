/*
 * Shows the user's friend list as the first page of FriendPageData in a ListView, with an image in
 * place of the list when it is empty. A JKListDeleteHelper passed to every adapter holds the
 * delete mode and the selected positions. The parent activity's buttons switch the mode and row
 * taps toggle selection. The delete button sends the selected IDs to the server, updates the map
 * cache and reloads. A Changed_profile notification only sets a flag, and the reload happens on
 * the next onResume.
 */
package kr.co.telrira.redss.app.scene;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.FriendListAdapter;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.FriendPageData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.IntentHelper;
import kr.co.telrira.redss.app.helper.JKListDeleteHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

/**
 * 친구목록화면
 */
public class FriendListFragment extends ChatListActivity.ChatListFragment implements View.OnClickListener, JKNotificationCenter.JKNotificationObserver {
	// 리스트
	ListView list_lv;
	ImageView empty_iv;
	// 어댑터
	FriendListAdapter mAdapter;
	// 삭제헬퍼
	JKListDeleteHelper<MemberData> mDeleteHelper = new JKListDeleteHelper<>();

	// 데이터 재로딩 여부
	private boolean mReloadData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_friend_list, container, false);

		// UI 검색
		list_lv = (ListView)root.findViewById(R.id.list_lv);
		empty_iv = (ImageView)root.findViewById(R.id.empty_iv);

		// 리스트 셋팅
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In delete mode a tap toggles that row's selection by position instead of opening
				// the profile.
				if (mDeleteHelper.getDeleteMode()) {
					mDeleteHelper.toggleIndex(position);
					mAdapter.notifyDataSetChanged();
				} else {
					MemberData memberData = mAdapter.getItem(position);
					IntentHelper.showProfilePopup(FriendListFragment.this, memberData);
				}
			}
		});

		// 노티피케이션 등록 (친구목록 업데이트)
		JKNotificationCenter.getInstance().addObserver(C.Notification.Changed_profile, this);

		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 데이터 새로고침하고 화면 업데이트
		reloadListData();
		// Runs before the asynchronous load returns, while mAdapter may still be null, so the list
		// rather than the empty image is shown at first.
		updateUI();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 데이터 리로드가 필요할 경우
		if (mReloadData) {
			reloadListData();
			updateUI();

			mReloadData = false;
		}
	}

	// 버튼 액션
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_ib: {
				// 삭제버튼 클릭 시 삭제모드 전환
				if (mAdapter != null) {
					// 네비게이션 레이어가 삭제레이어로 변경됨.
					ChatListActivity parent = getChatListActivity();
					if (parent != null) {
						parent.showDeleteLayout(R.string.friend_delete_title);
					}

					// 리스트뷰 행 우측에 노출됨
					mDeleteHelper.setDeleteMode(true);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
			case R.id.cancel_bt: {
				// 네비게이션 레이어가 기본 네비게이션 레이어로 변경됨.
				ChatListActivity parent = getChatListActivity();
				if (parent != null) {
					parent.showNavigationLayout();
				}

				// 리스트뷰 행 우측에 노출되던 삭제선택 UI 가 제거됨
				disableDeleteMode();
			}
			break;
			case R.id.delete_bt: {
				// 삭제선택된 항목이 있는지 확인
				ArrayList<MemberData> selList = mDeleteHelper.extractItem(mAdapter.getItems());
				// Nothing is sent when no row is selected.
				if (selList.size() != 0) {
					// Each selected member's mId goes into one request.
					final ArrayList<String> ids = new ArrayList<>();
					for (MemberData data : selList) {
						ids.add(data.mId);
					}

					// 서버에 삭제
					KBONetwork_old.blockNetwork(getActivity()).deleteFavoriteList(UserInformation.getInstance().getUserID(), ids, new KBOHttpResponseHandler_old(true) {
						@Override
						public void onResult(int statusCode, Throwable throwable, boolean fail) {
							if (fail) {
								Utils.noticeDialog(getActivity(), throwable.getMessage());
							} else {
								// 맵 캐시데이터에서 업데이트
								if (MapDataManager.getCurrentMapDatas() != null) {
									MapDataManager.getCurrentMapDatas().releasedFriend(ids);
								}

								// 삭제된 항목의 선택 상태 초기화 (삭제모드는 유지)
								mDeleteHelper.clear();

								// 친구 리스트 재로딩
								reloadListData();
							}
						}
					});
				}
			}
			break;
		}
	}

	// 삭제모드 종료
	@Override
	public void disableDeleteMode() {
		if (mAdapter != null) {
			mDeleteHelper.setDeleteMode(false);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 데이터 재로딩
	public void reloadListData() {
		// 친구목록 뽑아 어댑터 셋팅
		final FriendPageData pageData = new FriendPageData();
		pageData.updateFirstPage(getActivity(), new KBOHttpResponseHandler_old(true) {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean fail) {
				// The adapter is rebuilt even after a failure, showing whatever pageData holds.
				if (fail) {
					Utils.noticeDialog(getActivity(), throwable.getMessage());
				}

				// 어댑터 업데이트
				mAdapter = new FriendListAdapter(getActivity(), pageData, mDeleteHelper);
				list_lv.setAdapter(mAdapter);

				// UI 업데이트
				updateUI();
			}
		});
	}

	// 화면 업데이트
	public void updateUI() {
		// Before the first load finishes there is no adapter; the list is shown so the empty image
		// does not flash.
		if (mAdapter != null) {
			if (mAdapter.getCount() > 0) {
				list_lv.setVisibility(View.VISIBLE);
				empty_iv.setVisibility(View.GONE);
			} else {
				list_lv.setVisibility(View.GONE);
				empty_iv.setVisibility(View.VISIBLE);
			}
		} else {
			list_lv.setVisibility(View.VISIBLE);
			empty_iv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNotification(int notificationCode, Object sender, HashMap<String, Object> notificationData) {
		// 친구목록이 업데이트 된 경우 초기 데이터로 업데이트
		if (notificationCode == C.Notification.Changed_profile) {
			// Only flags the reload; nothing is fetched until onResume runs.
			mReloadData = true;
		}
	}
}
