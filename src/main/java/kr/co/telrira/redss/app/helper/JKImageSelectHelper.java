/*
 * Shows a chooser dialog for picking an image by camera, system gallery or an in-app album (or
 * deleting a profile image), then turns the matching activity result into a File. The menu methods
 * set mMenuType and launch activities through mActivity, so the host activity must forward its
 * onActivityResult calls to onResult. onResult writes camera and gallery images to mFileName
 * inside Utils.defaultDir. In community mode the file is kept for getImg; otherwise it is handed
 * to the listener.
 */
package kr.co.telrira.redss.app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.network.old.KBONetwork_old;
import kr.co.telrira.redss.app.scene.AlbumActivity;
import kr.co.telrira.redss.app.util.JKImageUtil;
import kr.co.telrira.redss.app.util.Utils;

public class JKImageSelectHelper {
	/**
	 * Receives finished selections. onUploadImage can get a null file when a web-album download
	 * fails, and onDeleteImage fires only from the profile menu's third item.
	 */
	public static interface OnImageSelectListener {
		public void onUploadImage(File image, int requestCode);
		public void onDeleteImage();
	}

	private Activity mActivity;
	private String mFileName;
	private String mMenuTitle;
	private OnImageSelectListener mListener;
	/**
	 * Result file for community mode only; it stays null until onResult succeeds and is replaced
	 * by each later selection.
	 */
	private File mFile;

	final int MENUTYPE_PROFILE = 1;
	final int MENUTYPE_MESSAGE = 2;
	final int MENUTYPE_COMMUNITY = 3;
	/**
	 * Decides both where results go (mFile for community, the listener otherwise) and what the
	 * third menu item does.
	 */
	private int mMenuType = MENUTYPE_PROFILE;

	/**
	 * The camera writes here first; switchCameraImgToProfileImg later renames the file to
	 * mFileName.
	 */
	final static String PROFILE_TMP_IMG = "_imgsel_tmp_photo.png";

	/**
	 * Opens the profile menu at once. Keep the returned helper so the activity's results can be
	 * passed to its onResult.
	 */
	public static JKImageSelectHelper showMenu(Activity activity, String menuTitle, String fileName, boolean isDefaultProfile, OnImageSelectListener listener) {
		JKImageSelectHelper obj = new JKImageSelectHelper(activity, menuTitle, fileName);
		obj.setOnImageSelectListener(listener);
		obj.showProfileMenu(isDefaultProfile);
		return obj;
	}

	public JKImageSelectHelper(Activity activity, String menuTitle, String fileName) {
		mActivity = activity;
		mFileName = fileName;
		mMenuTitle = menuTitle;
	}

	public void setOnImageSelectListener(OnImageSelectListener value) {
		mListener = value;
	}

	public void showCommunityMenu() {
		String[] menus = {"촬영", "앨범에서 선택", "받은 앨범에서 선택"};
		mMenuType = MENUTYPE_COMMUNITY;
		showMenu(menus);
	}

	public void showDoveMenu() {
		String[] menus = {"촬영", "앨범에서 선택", "받은 앨범에서 선택"};
		mMenuType = MENUTYPE_MESSAGE;
		showMenu(menus);
	}

	/**
	 * With isDefaultProfile true a third item is added, which in profile mode calls onDeleteImage
	 * instead of opening an album.
	 */
	public void showProfileMenu(boolean isDefaultProfile) {
		if(isDefaultProfile) {
			String[] menus = {"촬영", "앨범에서 선택", "삭제"};
			mMenuType = MENUTYPE_PROFILE;
			showMenu(menus);
		}else {
			String[] menus = {"촬영", "앨범에서 선택"};
			mMenuType = MENUTYPE_PROFILE;
			showMenu(menus);
		}
	}

	private void showMenu(String[] menus) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		AlertDialog dlg;

		builder.setTitle(mMenuTitle);
		builder.setIcon(R.drawable.ic_launcher);
		// The clicked position, not the label, picks the action, so every menu array must keep
		// camera at 0 and gallery at 1.
		builder.setItems(menus, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0: { // 촬영
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture goes to the fixed temporary file rather than mFileName, so an
					// existing image is not replaced until the capture succeeds.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Utils.defaultDir(mActivity), PROFILE_TMP_IMG))); 
					// Asks the camera app for at most 1048576 bytes (1 MiB).
					intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1048576);
					mActivity.startActivityForResult(intent, C.RequestCode.Picture);
				}
				break;
				case 1: { // 앨범
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
					intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					mActivity.startActivityForResult(intent, C.RequestCode.Album);
				}
				break;
				case 2: { // 삭제 (프로필) / 받은 앨범에서 선택
					// Position 2 means delete only for profile menus; message and community menus
					// open AlbumActivity for the received album instead.
					if(mMenuType==MENUTYPE_PROFILE) {
						if(mListener != null) {
							mListener.onDeleteImage();
						}
					}else {
						Intent intent = new Intent(mActivity, AlbumActivity.class);
						mActivity.startActivityForResult(intent, C.RequestCode.Download_album);						
					}
				}
				break;
				}

			}

		});

		// Create the AlertDialog
		dlg = builder.create();
		dlg.show();
	}

	/**
	 * Returns true when requestCode is one of the codes launched here, so the caller can skip its
	 * own handling. Other codes return false and have no effect.
	 */
	public boolean onResult(final int requestCode, int resultCode, Intent data) {
		boolean processed = false;

		switch(requestCode) {
		case C.RequestCode.Picture: // 촬영
			if(resultCode == Activity.RESULT_OK) {
				// Runs first so that the file profileImg names already holds the renamed capture.
				switchCameraImgToProfileImg();
				final File profileImg = new File(Utils.defaultDir(mActivity), mFileName);
				
				if(mMenuType==MENUTYPE_COMMUNITY) {
					mFile = profileImg;
				}else {
					if(mListener != null) {
						mListener.onUploadImage(profileImg, requestCode);
					}
				}
			}
			// Set even when the capture was cancelled, since the request code still belongs to
			// this helper.
			processed = true;
			break;
		case C.RequestCode.Album: // 앨범
			if(data == null) {
				processed = true;
				break;
			}
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Resolves the picked content URI to a file path through the MediaStore DATA column.
			// The cursor is closed in finally whether or not a row is found.
			Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			String path = null;
			if(cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if(cursor.moveToFirst() && columnIndex >= 0) {
						path = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}
			final String picturePath = path;

			final File profileImg = new File(Utils.defaultDir(mActivity), mFileName);

			if(picturePath==null || picturePath.length()==0) {
				Utils.toast(mActivity, mActivity.getResources().getString(R.string.album_select_fail));
				processed = true;
				break;
			}
			// 웹앨범 이미지 일경우
			if(picturePath.startsWith("http:") || picturePath.startsWith("https:")) {
				KBONetwork_old.blockNetwork(mActivity).downloadImageFile(picturePath, profileImg, new KBOHttpResponseHandler_old(true) {
					@Override
					public void onResult(int statusCode, Throwable error, boolean isError) {
						if(isError) {
							if(mListener != null) {
								// Failure is reported as a null file whatever the menu type.
								mListener.onUploadImage(null, requestCode);
							}
						}else {
							JKImageUtil.adjustImageFileQuality(mActivity, profileImg);

							if(mMenuType==MENUTYPE_COMMUNITY) {
								mFile = profileImg;
							}else {
								if(mListener != null) {
									mListener.onUploadImage(profileImg, requestCode);
								}
							}
						}
					}
				});
				break;
			}
			// Local images are copied, so the quality adjustment changes only the copy and leaves
			// the gallery original as it was.
			Utils.fileCopy(picturePath, profileImg.getPath());
			JKImageUtil.adjustImageFileQuality(mActivity, profileImg);

			if(mMenuType==MENUTYPE_COMMUNITY) {
				mFile = profileImg;
			}else {
				if(mListener != null) {
					mListener.onUploadImage(profileImg, requestCode);
				}
			}
			processed = true;
			break;
		case C.RequestCode.Download_album: // 받은 앨범
		{
			String uri;
			if(data == null) {
				processed = true;
				break;
			}
			// The in-app album returns a path extra. That file is used in place and is not copied
			// into the default directory.
			uri = data.getStringExtra("image_path");
			if(uri!= null && uri.length()>0) {
				
				if(mMenuType==MENUTYPE_COMMUNITY) {
					mFile = new File(uri);
				}else {
					if(mListener != null) {
						mListener.onUploadImage(new File(uri), requestCode);
					}
				}
			}

			processed = true;
		}
		break;
		default:
			break;
		}

		return processed;
	}

	private void switchCameraImgToProfileImg() {
		// Clears the previous image first so the rename can take the target name.
		removeDefaultProfileImgFile();

		File tmpFile = new File(Utils.defaultDir(mActivity), PROFILE_TMP_IMG);

		File newFile = new File(Utils.defaultDir(mActivity), mFileName);
		tmpFile.renameTo(newFile);
		
		JKImageUtil.adjustImageFileQuality(mActivity, newFile);
	}

	private void removeDefaultProfileImgFile() {
		File f = new File(Utils.defaultDir(mActivity), mFileName);
		f.delete();
	}
	
	/**
	 * Null until a community-mode selection completes.
	 */
	public File getImg() {
		return mFile;
	}
}
