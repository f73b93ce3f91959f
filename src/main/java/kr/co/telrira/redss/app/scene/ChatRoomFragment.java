/*
 * Lists chat rooms from ChatDataManager's current manager through ChatRoomsAdapter, reusing the
 * friend list layout with a different empty image. A tap opens the room through
 * MessageNetworkHelper and then ChatActivity, unless delete mode is on, in which case it toggles
 * that row in the shared JKListDeleteHelper. The fragment remembers the data key it last loaded
 * and reloads, on becoming visible or on resume, only when the manager reports new data for that
 * key. Delete mode starts and ends through buttons the parent activity forwards, with the parent
 * swapping its header bar to match.
 */
package kr.co.telrira.redss.app.scene;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.ChatRoomsAdapter;
import kr.co.telrira.redss.app.data.ChatData;
import kr.co.telrira.redss.app.data.ChatDataManager;
import kr.co.telrira.redss.app.helper.JKListDeleteHelper;
import kr.co.telrira.redss.app.helper.KBOIntentHelper;
import kr.co.telrira.redss.app.helper.MessageNetworkHelper;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.Utils;

public class ChatRoomFragment extends ChatListActivity.ChatListFragment 
	implements View.OnClickListener {
	
	ListView list_lv;
	ImageView empty_iv;
	ChatRoomsAdapter mAdapter;
	/**
	 * Key from getDataKey at the last reloadData; isNewData compares against it to decide whether
	 * the list is stale.
	 */
	double mCurrentDataKey;
	/**
	 * One helper for the fragment's lifetime, passed to every new adapter, so delete mode survives
	 * reloadData.
	 */
	JKListDeleteHelper<ChatData> mDeleteHelper = new JKListDeleteHelper<ChatData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_friend_list, container, false);
		list_lv = (ListView)root.findViewById(R.id.list_lv);
		empty_iv = (ImageView)root.findViewById(R.id.empty_iv);
		empty_iv.setImageResource(R.drawable.chat_friend_nomessage);
		
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// In delete mode a tap only toggles the row's selection and redraws; no chat is
				// opened.
				if(mDeleteHelper.getDeleteMode()) {
					mDeleteHelper.toggleIndex(position);
					mAdapter.notifyDataSetChanged();
					return;
				}
				
				ChatData chatData = mAdapter.getItem(position);
				JKIndicator.showDialog(getActivity());
				// The indicator is hidden and ChatActivity started only from the callback, after
				// the room has been prepared.
				MessageNetworkHelper.openChat(getActivity(), chatData, new ChatDataManager.OnChatResult() {
					@Override
					public void onChatResult() {
						JKIndicator.hideDialog();
						KBOIntentHelper.showChatActivity(getActivity());
					}
				});	
			}
		});
		
		reloadData();
		return root;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can arrive before onCreateView, while list_lv is still null, so the
		// reload waits until the view exists.
		if(list_lv != null && ChatDataManager.getCurrentManager() != null) {
			if(isVisibleToUser && ChatDataManager.getCurrentManager().isNewData(mCurrentDataKey))
				reloadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the visible page reloads, since the pager resumes its hidden page too.
		if(getUserVisibleHint() && ChatDataManager.getCurrentManager() != null
				&& ChatDataManager.getCurrentManager().isNewData(mCurrentDataKey)) {
			reloadData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.delete_ib: {
			// With no adapter, as when no manager existed at creation, the delete icon does
			// nothing.
			if(mAdapter != null) {
				
				ChatListActivity parent = this.getChatListActivity();
				if(parent != null) parent.showDeleteLayout(R.string.chat_delete_title);
				mDeleteHelper.setDeleteMode(true);
				mAdapter.notifyDataSetChanged();
			}
		} break;
		case R.id.cancel_bt: {
			ChatListActivity parent = this.getChatListActivity();
			if(parent != null) parent.showNavigationLayout();
			disableDeleteMode();
		} break;
		case R.id.delete_bt: {
			// 선택된 대화들을 삭제한다.
			final ArrayList<ChatData> selList = 
					mDeleteHelper.extractItem(mAdapter.getItems());
			// With nothing selected no confirmation is shown and nothing is deleted.
			if (selList.size() != 0) {
				Utils.noticeDialog( getActivity(), "선택하신 대화내용들을 삭제하시겠습니까?",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {						
							JKIndicator.showDialog(getActivity());
							
							ChatDataManager.getCurrentManager()
								.deleteChatDatas(getActivity(), selList, new ChatDataManager.OnChatResult() {
									@Override
									public void onChatResult() {
										JKIndicator.hideDialog();
										// Selections are positions in the old list, so they are
										// cleared; delete mode stays.
										mDeleteHelper.clear();
										reloadData();
									}
								});
						}
				}, null);
			}
		} break;
		}
	}
	
	@Override
	public void disableDeleteMode() {
		// Without an adapter nothing is redrawn and the helper's mode is left unchanged.
		if(mAdapter == null) return;
		mDeleteHelper.setDeleteMode(false);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Without a current manager this returns early, leaving the old adapter and key in place;
	 * otherwise a new adapter is built over the manager's list each time.
	 */
	public void reloadData() {
		ChatDataManager chatMgr = ChatDataManager.getCurrentManager();
		if(chatMgr == null) return;
		
		mCurrentDataKey = chatMgr.getDataKey();
		ArrayList<ChatData> allDatas = chatMgr.getDatas();
			
		mAdapter = new ChatRoomsAdapter(getActivity(), allDatas, mDeleteHelper);
		list_lv.setAdapter(mAdapter);
		updateUI();
	}
	
	public void updateUI() {
		// A null adapter or zero rooms shows the empty image instead of the list; one or more
		// rooms show the list.
		if(mAdapter == null || mAdapter.getCount() <= 0) {
			list_lv.setVisibility(View.GONE);
			empty_iv.setVisibility(View.VISIBLE);
		} else {
			list_lv.setVisibility(View.VISIBLE);
			empty_iv.setVisibility(View.GONE);
		}
	}
}
