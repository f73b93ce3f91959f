/*
 * Shows and edits the signed-in user's profile: a main photo, up to four extra photos, nickname,
 * birthday, sex, status message, cheer type and favourite team. updateData reads everything from
 * the UserInformation singleton and redraws the screen. Edits go one of two ways: birthday, sex
 * and photos go to the server first and are written to UserInformation only when the call
 * succeeds, while nickname, status, cheer type and team come back from other activities through
 * onActivityResult. Every successful edit ends by calling updateData, so the singleton stays the
 * only source the screen is drawn from.
 */
package kr.co.telrira.redss.app.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import kr.co.telrira.redss.app.KBOApplication;
import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;
import kr.co.telrira.redss.app.data.AdvertiseManager;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.MemberData;
import kr.co.telrira.redss.app.data.TeamDataManager;
import kr.co.telrira.redss.app.data.UserInformation;
import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.helper.JKImageSelectHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.util.JKJSONExtension;
import kr.co.telrira.redss.app.util.JKNotificationCenter;
import kr.co.telrira.redss.app.util.Utils;

public class MyProfileActivity extends KBOFragmentActivity implements View.OnClickListener {

	ImageView icon_iv;
	/**
	 * Slots for the extra photos, filled in order in onCreate; position i is extra photo index i,
	 * as used by onClick and updateData.
	 */
	ArrayList<ImageView> sub_icons = new ArrayList<>();
	TextView nickname_tv;
	TextView age_tv;
	TextView sex_tv;
	TextView status_tv;
	TextView type_tv;
	TextView myteam_tv;

	/**
	 * Not read or written anywhere in this class; the birthday is taken from UserInformation
	 * instead.
	 */
	public Date mBirthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myprofile);

		((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.myprofile_title);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);

		icon_iv = (ImageView) findViewById(R.id.icon_iv);
		sub_icons.add((ImageView) findViewById(R.id.sub_icon_iv1));
		sub_icons.add((ImageView) findViewById(R.id.sub_icon_iv2));
		sub_icons.add((ImageView) findViewById(R.id.sub_icon_iv3));
		sub_icons.add((ImageView) findViewById(R.id.sub_icon_iv4));
		nickname_tv  = (TextView) findViewById(R.id.nickname_tv);;
		age_tv	 = (TextView) findViewById(R.id.age_tv);;
		sex_tv	 = (TextView) findViewById(R.id.sex_tv);
		status_tv = (TextView) findViewById(R.id.status_tv);
		type_tv   = (TextView) findViewById(R.id.type_tv);
		myteam_tv = (TextView) findViewById(R.id.myteam_tv);

		// Each tappable row and icon goes to the same onClick, which tells them apart by view id.
		findViewById(R.id.change_ib).setOnClickListener(this);
		for (ImageView view : sub_icons) {
			view.setOnClickListener(this);
		}
		findViewById(R.id.nickname_ll).setOnClickListener(this);
		findViewById(R.id.age_ll).setOnClickListener(this);
		findViewById(R.id.sex_ll).setOnClickListener(this);
		findViewById(R.id.status_ll).setOnClickListener(this);
		findViewById(R.id.type_ll).setOnClickListener(this);
		findViewById(R.id.myteam_ll).setOnClickListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		// Redraws from UserInformation each time the window is attached, before the base class
		// handles the event.
		updateData();

		super.onAttachedToWindow();
	}

	/**
	 * Builds a fresh MemberData snapshot and pushes it into every view; safe to call again after
	 * any change, since it only reads state.
	 */
	public void updateData() {
		MemberData data = UserInformation.getInstance().convertMemberData();

		replaceSubIcons(data);
		// Suffixes such as ".200" here and ".100" below are appended to the stored URL to request
		// a sized image.
		AUILHelper.displayMemberImage(data, icon_iv, R.drawable.member_noimg, ".200");

		int nIndex = 0;
		for (ImageView imgView : sub_icons) {
			// Slots with no stored URL show the add-photo image, so a stale photo never remains
			// after a delete shifts the list.
			if(data.mSubImageUrls.size() > nIndex) {
				String url = data.mSubImageUrls.get(nIndex);
				AUILHelper.displayCircleImage(url + ".100", imgView, R.drawable.myprofile_img_add);
			}else {
				imgView.setImageResource(R.drawable.myprofile_img_add);
			}

			nIndex++;
		}

		nickname_tv.setText(data.mNickName);

		String birth = data.getBirthDayString();
		// An empty birthday or sex string shows a prompt asking the user to choose.
		if (birth.length() == 0) {
			birth = "선택해주세요";
		}
		age_tv.setText(birth);

		String sex = data.getSexString();
		if (sex.length() == 0) {
			sex = "선택해주세요";
		}
		sex_tv.setText(sex);

		status_tv.setText(data.mStatusMessage);
		type_tv.setText(data.mCheerType);

		TeamDataManager.TeamData teamData = data.getMyTeam();
		// With no team resolved, the team row shows the choose prompt as well.
		if(teamData == null) {
			myteam_tv.setText("선택해주세요.");
		}else {
			myteam_tv.setText(teamData.mName);
		}
	}

	/**
	 * Shows one slot per stored photo plus one more, which shows the add image, and hides the
	 * rest. Because of i <= count, 2 photos show slots 0–2 and hide slot 3, 0 photos show only
	 * slot 0, and 4 photos show all four.
	 */
	public void replaceSubIcons(MemberData data) {
		int subImgCount = data.mSubImageUrls.size();
		int i = 0;
		for (i = 0 ; i < sub_icons.size() ; i++) {
			if (i <= subImgCount) {
				sub_icons.get(i).setVisibility(View.VISIBLE);
			} else {
				sub_icons.get(i).setVisibility(View.GONE);
			}
		}


	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
			case R.id.change_ib:
				showProfileImagePopup();
				break;
			// Sub-icon ids map to the photo index passed on to the upload and delete calls.
			case R.id.sub_icon_iv1: showSubImagePopup(0); break;
			case R.id.sub_icon_iv2: showSubImagePopup(1); break;
			case R.id.sub_icon_iv3: showSubImagePopup(2); break;
			case R.id.sub_icon_iv4: showSubImagePopup(3); break;

			case R.id.nickname_ll:
				intent = new Intent(this, NickModifyActivity.class);
				// Each editor screen gets the current value as an extra and returns the new one
				// under the same key; onActivityResult stores it.
				intent.putExtra("nick_name", UserInformation.getInstance().getNickName());
				startActivityForResult(intent, C.RequestCode.Nick_Modify);
				break;
			case R.id.age_ll:
				DatePickerFragment dialog = new DatePickerFragment();
				dialog.mSelectedDate = UserInformation.getInstance().getBirthDay();
				dialog.show(getSupportFragmentManager(), "date_picker", new DatePickerFragment.DatePickerListener() {
					@Override
					public void onDateSet(Date selectedDate) {
						// The server is updated first; the local birthday is stored as epoch
						// milliseconds only after success.
						KBONetwork_old.blockNetwork(MyProfileActivity.this).updateBirthdayProfile(selectedDate, new KBOHttpResponseHandler_old(true) {
							@Override
							public void onResult(int statusCode, Throwable error, boolean fail) {
								if (fail) {
									Utils.noticeDialog(MyProfileActivity.this, error.getMessage());
								} else {
									UserInformation.getInstance().setBirthDay(selectedDate.getTime());
									updateData();
								}
							}
						});
					}
				});
				break;
			case R.id.sex_ll:
				final String[] sexes = {"남자", "여자"};
				String sex = UserInformation.getInstance().getSex();
				int cursel = 0;
				// The dialog preselects 0 when the stored value matches neither code.
				if (C.SEX_CODES[0].equalsIgnoreCase(sex)) {
					cursel = 0;
				} else if (C.SEX_CODES[1].equalsIgnoreCase(sex)) {
					cursel = 1;
				}

				new AlertDialog.Builder(this).setTitle("성별 선택").setNegativeButton(android.R.string.cancel, null).setSingleChoiceItems(sexes, cursel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes C.SEX_CODES, so the labels array must list the sexes in
						// the same order as those codes.
						final String selectedCode = C.SEX_CODES[which];

						KBONetwork_old.blockNetwork(MyProfileActivity.this).updateGenderProfile(selectedCode, new KBOHttpResponseHandler_old(true) {
							@Override
							public void onResult(int statusCode, Throwable error, boolean fail) {
								if (fail) {
									Utils.noticeDialog(MyProfileActivity.this, error.getMessage());
								} else {
									UserInformation.getInstance().setSex(selectedCode);

									// After a sex, nickname or status change, the current map
									// data's key is increased whenever map data exists.
									if (MapDataManager.getCurrentMapDatas() != null) {
										MapDataManager.getCurrentMapDatas().increaseDataKey();
									}

									updateData();
								}
							}
						});

						// The dialog closes as soon as the request is sent; the outcome arrives
						// later in the handler.
						dialog.dismiss();
					}

				}).show();
				break;
			case R.id.status_ll:
				intent = new Intent(this, StatusModifyActivity.class);
				intent.putExtra("status_message", UserInformation.getInstance().getStatusMessage());
				startActivityForResult(intent, C.RequestCode.Status_Modify);
				break;
			case R.id.type_ll:
				intent = new Intent(this, CheerTypeActivity.class);
				intent.putExtra("cheer_type", UserInformation.getInstance().getCheerType());
				startActivityForResult(intent, C.RequestCode.Cheer_type_select);
				break;
			case R.id.myteam_ll:
				intent = new Intent(this, ClubSelectActivity.class);
				intent.putExtra("club_code", UserInformation.getInstance().getMyClubCode());
				startActivityForResult(intent, C.RequestCode.Club_select);
				break;
			case R.id.popup_close_ib:
				finish();
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A pending image selector takes a RESULT_OK result of its own request codes, and is
		// cleared after one use. Non-OK results leave it set.
		if (mImageSelector != null && resultCode == Activity.RESULT_OK && (requestCode == C.RequestCode.Picture || requestCode == C.RequestCode.Album || requestCode == C.RequestCode.Download_album)) {
			mImageSelector.onResult(requestCode, resultCode, data);
			mImageSelector = null;

			KBOApplication myApp = (KBOApplication) getApplication();
			myApp.stopActivityTransitionTimer();
		}else if(requestCode == C.RequestCode.Nick_Modify && resultCode == Activity.RESULT_OK) {
			String modifyNick = data.getStringExtra("nick_name");
			UserInformation.getInstance().setNickName(modifyNick);

			if (MapDataManager.getCurrentMapDatas() != null) {
				MapDataManager.getCurrentMapDatas().increaseDataKey();
			}

			updateData();
		}else if(requestCode == C.RequestCode.Status_Modify && resultCode == Activity.RESULT_OK) {
			String modifyStatus = data.getStringExtra("status_message");
			UserInformation.getInstance().setStatusMessage(modifyStatus);

			if (MapDataManager.getCurrentMapDatas() != null) {
				MapDataManager.getCurrentMapDatas().increaseDataKey();
			}

			updateData();
		}else if(requestCode == C.RequestCode.Cheer_type_select && resultCode == Activity.RESULT_OK) {
			String modifyCheer = data.getStringExtra("cheer_type");
			UserInformation.getInstance().setCheerType(modifyCheer);

			updateData();
		}else if(requestCode == C.RequestCode.Club_select && resultCode == Activity.RESULT_OK) {
			// Changing the team also switches the advertising data to the ad-specific club code
			// and notifies listeners that the banner changed.
			UserInformation.getInstance().setMyClubCode(this, data.getStringExtra("club_code"));
			AdvertiseManager.getInstance().changeData(UserInformation.getInstance().getMyClubCodeForAd(this));

			JKNotificationCenter.getInstance().sendNotification(C.Notification.Changed_banner, null, null);

			updateData();
		}
		// The base class sees every result, whether or not a branch above handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the helper returned by the latest photo menu until onActivityResult hands it the
	 * camera or album result.
	 */
	private JKImageSelectHelper mImageSelector;

	/* profile, main */
	private void showProfileImagePopup() {
		// The main photo passes true for the fourth argument unconditionally; the sub-photo menu
		// passes whether a URL exists.
		mImageSelector = JKImageSelectHelper.showMenu(this, "사용자 이미지 편집", "profile_image.png", true, new JKImageSelectHelper.OnImageSelectListener() {
			@Override
			public void onUploadImage(File file, int menucode) {
				UserInformation userInfo = UserInformation.getInstance();
				// The old URL is captured before upload so it can be sent to the server and its
				// cached image evicted afterwards.
				final String oldUrl = userInfo.getMainProfileImageUrl();

				// A null index marks this as the main photo; the sub-photo calls pass the slot
				// index.
				KBONetwork_old.blockNetwork(MyProfileActivity.this).uploadProfileImage(file, null, oldUrl, new KBOHttpResponseHandler_old(true) {
					@Override
					public void onResult(int statusCode, Throwable error, boolean fail) {
						if (fail) {
							Utils.noticeDialog(MyProfileActivity.this, error.getMessage());
						} else {
							String imgUrl = JKJSONExtension.optString(getResult(), "img_url");

							UserInformation.getInstance().setMainProfileImageUrl(imgUrl);
							AUILHelper.removeCache(oldUrl);
							updateData();

							Toast.makeText(MyProfileActivity.this, "선택하신 사진이 적용되었습니다.", 2000).show();
						}
					}
				});
			}

			@Override
			public void onDeleteImage() {
				String imgUrl = UserInformation.getInstance().getMainProfileImageUrl();
				KBONetwork_old.blockNetwork(MyProfileActivity.this).deleteProfileImage(imgUrl, null, new KBOHttpResponseHandler_old(true) {
					@Override
					public void onResult(int statusCode, Throwable error, boolean fail) {
						if (fail) {
							Utils.noticeDialog(MyProfileActivity.this, error.getMessage());
						} else {
							// A deleted main photo is stored as an empty URL.
							UserInformation.getInstance().setMainProfileImageUrl("");
							updateData();

							Toast.makeText(MyProfileActivity.this, "프로필 사진을 삭제하였습니다.", 2000).show();
						}
					}
				});
			}
		});
	}

	/* profile, sub */
	private void showSubImagePopup(final int index) {
		// Read once when the menu opens; the upload uses this value, while the delete handler
		// reads the URL again.
		final String url = UserInformation.getInstance().getSubProfileImageUrl(index);
		mImageSelector = JKImageSelectHelper.showMenu(this, "사용자 이미지 편집", "profile_image.png", url.length() > 0, new JKImageSelectHelper.OnImageSelectListener() {
			@Override
			public void onUploadImage(File file, int menucode) {
				KBONetwork_old.blockNetwork(MyProfileActivity.this).uploadProfileImage(file, index, url, new KBOHttpResponseHandler_old(true) {
					@Override
					public void onResult(int statusCode, Throwable error, boolean fail) {
						if (fail) {
							Utils.noticeDialog(MyProfileActivity.this, error.getMessage());
						} else {
							String imgUrl = JKJSONExtension.optString(getResult(), "img_url");

							UserInformation.getInstance().modifySubProfileImageUrl(index, imgUrl);
							AUILHelper.removeCache(url);
							updateData();

							Toast.makeText(MyProfileActivity.this, "선택하신 사진이 적용되었습니다.", 2000).show();
						}
					}
				});
			}

			@Override
			public void onDeleteImage() {
				String imgUrl = UserInformation.getInstance().getSubProfileImageUrl(index);
				KBONetwork_old.blockNetwork(MyProfileActivity.this).deleteProfileImage(imgUrl, index, new KBOHttpResponseHandler_old(true) {
					@Override
					public void onResult(int statusCode, Throwable error, boolean fail) {
						if (fail) {
							Utils.noticeDialog(MyProfileActivity.this, error.getMessage());
						} else {
							// Removing a sub URL shifts later photos down; updateData then redraws
							// the slots from the shortened list.
							UserInformation.getInstance().removeSubProfileImageUrl(index);
							updateData();

							Toast.makeText(MyProfileActivity.this, "프로필 사진을 삭제하였습니다.", 2000).show();
						}
					}
				});
			}
		});
	}

}
