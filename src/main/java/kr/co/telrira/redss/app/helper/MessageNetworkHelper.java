package kr.co.telrira.redss.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.data.ChatData;
import kr.co.telrira.redss.app.data.ChatDataManager;
import kr.co.telrira.redss.app.data.ChatImageMessage;
import kr.co.telrira.redss.app.data.ChatMessage;
import kr.co.telrira.redss.app.data.ChatMessageManager;
import kr.co.telrira.redss.app.data.KBOBaseData;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.ChatListActivity;
import kr.co.telrira.redss.app.util.JKArrayList;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.JKSynchronizer;
import kr.co.telrira.redss.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageNetworkHelper {

	public interface OnReceivedInterface {
		public void onReceivedMessage(ArrayList<KBOBaseData> key,
				ArrayList<ChatMessage> data);
	}

	public interface OnReceivedUserInfoInterface {
		public void onReceivedUserInfo(KBOBaseData data, Throwable exception);
	}

	public static void enterNest(final Activity act, boolean showChatRoom) {
		MessageNetworkHelper.enterNest(act, null, null, false, showChatRoom);
	}

	public static void enterNest(final Activity act, String targetUserId,
			KBOBaseData userData, boolean closeParentActivity) {
		MessageNetworkHelper.enterNest(act, targetUserId, userData,
				closeParentActivity, false);
	}

	public static void enterNest(final Activity act, String targetUserId,
			KBOBaseData userData, boolean closeParentActivity,
			boolean showChatRoom) {
		final String targetUserId_ = targetUserId;
		final KBOBaseData userData_ = userData;
		final boolean closeParentActivity_ = closeParentActivity;
		final boolean showChatRoom_ = showChatRoom;
		// 4096: sync code of the unread message request
		if (JKSynchronizer.getInstance().checkActive(C.Synchronizer.RECV_MESSAGE) == false)
			MessageNetworkHelper.requestUnreadMessage(act);
		JKIndicator.showDialog(act);

		JKSynchronizer.getInstance().wait(
				C.Synchronizer.RECV_MESSAGE,
				10000L, new JKSynchronizer.OnNotifyInterface() {

					@Override
					public void onNotify() {
						if (targetUserId_ == null || userData_ == null) {
							JKIndicator.hideDialog();
							ChatDataManager chatManager = ChatDataManager
									.createChatManager(act);
							chatManager.updateFromDB(act);
							Intent in = new Intent(act, ChatListActivity.class);
							in.putExtra("chat_room_show", showChatRoom_);
							act.startActivity(in);
							if (closeParentActivity_)
								act.finish();
						} else {
							MessageNetworkHelper.getUserInfo(targetUserId_,
									new OnReceivedUserInfoInterface() {

										@Override
										public void onReceivedUserInfo(
												KBOBaseData data,
												Throwable exception) {
											final KBOBaseData receiveUserData = data;
											if (data != null) {

												ChatDataManager chatManager = ChatDataManager
														.getCurrentManager();
												if (chatManager == null) {
													chatManager = ChatDataManager
															.createChatManager(act);
													chatManager.updateFromDB(act);
												}
												ChatData chatData = chatManager
														.getChatData(
																targetUserId_,
																receiveUserData);
												if (!chatManager
														.isTempChatData(chatData)) {
													ChatDataManager
															.getCurrentManager()
															.saveChatData(act,
																	chatData);
												}

												ChatDataManager
														.getCurrentManager()
														.createChatMessage(
																act,
																chatData,
																chatData.mTargetUserData,
																new ChatDataManager.OnChatResult() {

																	@Override
																	public void onChatResult() {
																		JKIndicator
																				.hideDialog();
																		KBOIntentHelper
																				.showChatActivity(act);
																		if (closeParentActivity_)
																			act.finish();
																	}
																});
											} else {
												JKIndicator.hideDialog();
												Utils.noticeDialog(act,
														exception.getMessage());
											}
										}
									});

							KBONetwork_old
									.nonBlockNetwork()
									.getOtherUserProfile(targetUserId_,
											new KBOHttpResponseHandler_old(
													false) {

												@Override
												public void onResult(
														int statusCode,
														Throwable throwable,
														boolean fail) {
													if (fail) {
														JKIndicator.hideDialog();
														Utils.noticeDialog(act,
																throwable
																		.getMessage());
														return;
													}
													JSONArray jsonArr = JKJSONExtension
															.optJSONArray(
																	this.getResult(),
																	"data");
													if (jsonArr.length() > 0) {
														JSONObject jsonObj = jsonArr
																.optJSONObject(0);
														if (jsonObj == null
																|| !jsonObj.has("profile")) {
															JKIndicator
																	.hideDialog();
															Utils.noticeDialog(
																	act,
																	"상대방 프로필을 가져오는데 실패하였습니다.");
															return;
														}
														MemberData data = new MemberData();
														data.parseFromData(jsonObj);
													} else {
														JKIndicator.hideDialog();
														Utils.noticeDialog(
																act,
																"상대방 프로필을 가져오는데 실패하였습니다.");
													}
												}
											});

						}
					}

				});
	}

	public static void openChat(final Activity act, final ChatData chatData,
			final ChatDataManager.OnChatResult chatResult) {
		getUserInfo(chatData.mTargetUserId, new OnReceivedUserInfoInterface() {

			@Override
			public void onReceivedUserInfo(KBOBaseData data, Throwable exception) {
				if (data != null) {
					chatData.mTargetUserData = data;
					ChatDataManager chatManager = ChatDataManager
							.getCurrentManager();
					if (chatManager != null && !chatManager.isTempChatData(chatData)) {
						chatManager.saveChatData(act, chatData);
					}
				}
				ChatDataManager
						.getCurrentManager()
						.createChatMessage(act, chatData,
								chatData.mTargetUserData, chatResult);
			}
		});
	}

	public static void requestUnreadMessage(final Context ctx) {
		if (UserInformation.getInstance().getUserID().length() < 1)
			return;
		// 4096: sync code of this request, 8192: message update notification
		JKSynchronizer.getInstance().active(
				C.Synchronizer.RECV_MESSAGE);
		KBONetwork_old
				.nonBlockNetwork()
				.getUnreadMessage(
						UserInformation.getInstance().getUserID(),
						new KBOHttpResponseHandler_old(false) {

							@Override
							public void onResult(int responseCode,
									Throwable throwable, boolean fail) {
								if (fail == true) {
									JKNotificationCenter
											.getInstance()
											.sendNotification(
													C.Notification.ReceivedMessage,
													null, null);
									JKSynchronizer
											.getInstance()
											.release(
													C.Synchronizer.RECV_MESSAGE);
								} else {
									JSONObject jsonObj = this.getResult();
									MessageNetworkHelper
											.receivedMessage(
													ctx,
													JKJSONExtension
															.optJSONArray(
																	jsonObj,
																	"data"),
													new OnReceivedInterface() {

														@Override
														public void onReceivedMessage(
																ArrayList<KBOBaseData> key,
																ArrayList<ChatMessage> data) {
															HashMap<String, Object> userData = new HashMap<String, Object>();
															if (key == null
																	|| data == null)
																userData = null;
															else {
																userData.put(
																		"recv_message_user",
																		key);
																userData.put(
																		"recv_messages",
																		data);
															}

															if (Looper
																	.getMainLooper() == Looper
																	.myLooper())
																JKNotificationCenter
																		.getInstance()
																		.sendNotification(
																				C.Notification.ReceivedMessage,
																				null,
																				userData);

															else {
																final HashMap<String, Object> finalUserData = userData;
																Handler handler = new Handler(
																		Looper.getMainLooper());
																handler.post(new Runnable() {
																	public void run() {
																		JKNotificationCenter
																				.getInstance()
																				.sendNotification(
																						C.Notification.ReceivedMessage,
																						null,
																						finalUserData);
																	}
																});
															}
															JKSynchronizer
																	.getInstance()
																	.release(
																			C.Synchronizer.RECV_MESSAGE);
														}
													});
								}
							}
						});
	}

	public static void sendMessage(final Context ctx,
			final ChatMessageManager messageManager, String message,
			final KBOHttpResponseHandler_old handler) {
		ChatData chatData = messageManager.mCurrentChatData;
		KBONetwork_old.nonBlockNetwork().sendMessage(chatData.mUserId,
				chatData.mTargetUserId, message,
				new KBOHttpResponseHandler_old(false) {

					@Override
					public void onResult(final int statusCode, final Throwable throwable,
							final boolean fail) {
						JSONObject jsonObj = this.getResult();
						if (jsonObj.optInt("count") > 0) {
							JSONArray jsonArr = JKJSONExtension.optJSONArray(
									jsonObj, "data");
							final KBOHttpResponseHandler_old o = this;
							MessageNetworkHelper.receivedMessage(ctx, jsonArr,
									new OnReceivedInterface() {

										@Override
										public void onReceivedMessage(
												ArrayList<KBOBaseData> key,
												ArrayList<ChatMessage> data) {
											handler.requestCallResult(o,
													statusCode, throwable, fail);
										}
									});
						} else
							handler.requestCallResult(this, statusCode,
									throwable, fail);
					}
				});
	}

	public static void sendImageMessage(final Context ctx,
			final ChatMessageManager messageManager, File image,
			final KBOHttpResponseHandler_old handler) {
		ChatData chatData = messageManager.mCurrentChatData;
		KBONetwork_old.nonBlockNetwork().sendImageMessage(chatData.mUserId,
				chatData.mTargetUserId, image,
				new KBOHttpResponseHandler_old(false) {

					@Override
					public void onResult(final int statusCode, final Throwable throwable,
							final boolean fail) {
						JSONObject jsonObj = this.getResult();
						if (jsonObj.optInt("count") > 0) {
							JSONArray jsonArr = JKJSONExtension.optJSONArray(
									jsonObj, "data");
							final KBOHttpResponseHandler_old o = this;
							MessageNetworkHelper.receivedMessage(ctx, jsonArr,
									new OnReceivedInterface() {

										@Override
										public void onReceivedMessage(
												ArrayList<KBOBaseData> key,
												ArrayList<ChatMessage> data) {
											handler.requestCallResult(o,
													statusCode, throwable, fail);
										}
									});
						} else
							handler.requestCallResult(this, statusCode,
									throwable, fail);
					}
				});
	}

	public static void getUserInfo(String userId,
			final OnReceivedUserInfoInterface callback) {
		KBONetwork_old.nonBlockNetwork().getOtherUserProfile(userId,
				new KBOHttpResponseHandler_old(false) {

					@Override
					public void onResult(int statusCode, Throwable throwable,
							boolean fail) {
						KBOBaseData userdata = null;
						if (fail == false) {
							JSONArray jsonArr = JKJSONExtension.optJSONArray(
									this.getResult(), "data");
							if (jsonArr.length() > 0) {
								JSONObject jsonObj = jsonArr.optJSONObject(0);
								if (jsonObj != null && jsonObj.has("profile")) {
									userdata = new MemberData();
									userdata.parseFromData(jsonObj);
								}
							}
							if (userdata == null) {
								throwable = new Throwable("사용자 정보 조회에 실패하였습니다.");
							}
						}
						if (callback != null)
							callback.onReceivedUserInfo(userdata, throwable);
					}
				});
	}

	private static void receivedMessage(final Context ctx,
			final JSONArray data, final OnReceivedInterface callback) {
		ChatDataManager messageManager = ChatDataManager.getCurrentManager();
		if (messageManager == null)
			messageManager = ChatDataManager.createChatManager(ctx);

		final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		final ArrayList<String> senderIds = new ArrayList<String>();

		new AsyncTask<String, Integer, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(String... arg0) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject jsonObj = data.optJSONObject(i);
					ChatMessage message = null;
					String photoUrl = JKJSONExtension.optString(jsonObj,
							"photo");
					if (photoUrl.length() > 0) {
						message = new ChatImageMessage(photoUrl);
					} else
						message = new ChatMessage();
					message.parseFromData(jsonObj);
					message.setRecived(new Date().getTime());
					messages.add(message);
					if (senderIds.contains(message.mTargetUserID) == false)
						senderIds.add(message.mTargetUserID);
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				MessageNetworkHelper.postReceivedMessage(ctx, messages,
						senderIds, callback);
			}

		}.execute("");
	}

	private static void postReceivedMessage(final Context ctx,
			final ArrayList<ChatMessage> messages,
			final ArrayList<String> senderIds,
			final OnReceivedInterface callback) {
		if (senderIds.size() > 0) {
			KBONetwork_old.nonBlockNetwork().getOtherUserProfile(senderIds,
					new KBOHttpResponseHandler_old() {

						@Override
						public void onResult(int statusCode,
								Throwable throwable, boolean fail) {
							if (fail == false) {
								ChatDataManager chatDataManager = ChatDataManager
										.getCurrentManager();
								JSONArray jsonArr = JKJSONExtension
										.optJSONArray(this.getResult(), "data");

								JKArrayList<KBOBaseData> userDatas = new JKArrayList<KBOBaseData>();
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = jsonArr
											.optJSONObject(i);
									MemberData data = new MemberData();
									data.parseFromData(jsonObj);
									userDatas.add(data);
								}

								ArrayList<KBOBaseData> key = new ArrayList<KBOBaseData>();
								ArrayList<String> replyKeys = new ArrayList<String>();
								for (int i = 0; i < messages.size(); i++) {
									ChatMessage message = (ChatMessage) messages
											.get(i);
									KBOBaseData data = (KBOBaseData) userDatas
											.get(message.mTargetUserID);
									key.add(data);
									replyKeys.add(message.mMessageID);
								}
								// received messages are released on the server
								if (userDatas.isEmpty()) {
									if (replyKeys.size() > 0) {
										JSONArray params = new JSONArray(
												replyKeys);
										KBONetwork_old
												.nonBlockNetwork()
												.releaseDoves(
														UserInformation
																.getInstance()
																.getUserID(),
														params.toString(),
														new KBOHttpResponseHandler_old(
																false));
									}
									if (callback != null)
										callback.onReceivedMessage(null, null);
								} else if (chatDataManager.receivedChatMessage(
										ctx, messages, key)) {
									if (replyKeys.size() > 0) {
										JSONArray params = new JSONArray(
												replyKeys);
										KBONetwork_old
												.nonBlockNetwork()
												.releaseDoves(
														UserInformation
																.getInstance()
																.getUserID(),
														params.toString(),
														new KBOHttpResponseHandler_old(
																false));
									}
									if (callback != null)
										callback.onReceivedMessage(key,
												messages);
								} else {
									if (callback != null)
										callback.onReceivedMessage(null, null);
								}
							} else {
								if (callback != null)
									callback.onReceivedMessage(null, null);
							}
						}
					});
		} else {
			if (callback != null)
				callback.onReceivedMessage(null, null);
		}

	}
}
