/*
 * Represents a chat message that carries an image, stored either as a remote URL or as a file name
 * under the app's picture directory. It adds an "image_path" column to the text message's cursor
 * and ContentValues mapping. Any path starting with "http" counts as not yet downloaded. For such
 * paths the view shows a placeholder drawable; a local file is decoded into a bitmap.
 */
package kr.co.telrira.redss.app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.File;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.adapter.ChatMessageAdater;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.util.JKImageUtil;

import org.json.JSONObject;

public class ChatImageMessage extends ChatMessage {

	public String mImagePath;

	public ChatImageMessage(String filepath)
	{
		mImagePath = filepath;
	}

	@Override
	public void parseFromData(JSONObject obj) {
		super.parseFromData(obj);
	}

	@Override
	public void parseFromCursor(Cursor cursor)
	{
		super.parseFromCursor(cursor);
		// Reads back the column written by getContentValues under the same name.
		mImagePath = cursor.getString(cursor.getColumnIndex("image_path"));
	}

	@Override
	public ContentValues getContentValues()
	{
		ContentValues value = super.getContentValues();
		value.put("image_path", mImagePath);
		return  value;
	}

	@Override
	public void updateToViewHolder(ChatMessageAdater.ViewHolder holder) {

		if(isDownloaded())
		{
			// Local files are decoded through JKImageUtil with 400 passed as the size argument
			// before being bound.
			Bitmap bm = JKImageUtil.decodeBitmapResize(getImagePath(), 400);
			holder.setImage(bm);
			holder.setDate(getDate());
		}
		else
		{
			holder.setImage(R.drawable.chat_reflash_btn);
			holder.setDate(getDate());
		}

		// Only incoming messages show the counterpart's icon, since mTargetUserID holds the sender
		// id.
		if(!mIsSend)
		{
			holder.setIconImage(mTargetUserID);
		}
	}

	@Override
	public String getMessage() {
		return mIsSend ? "이미지를 보냈습니다." : "이미지를 받았습니다.";
	}

	public String getImagePath()
	{
		String path;
		// A remote URL passes through unchanged; otherwise a stored name such as "a.jpg" is
		// resolved to its absolute path inside the picture directory.
		if(mImagePath.startsWith("http")) {
			path = mImagePath;
		}
		else
		{
			File file = new File(C.Directory.Picture(null), mImagePath);
			path = file.getAbsolutePath();
		}

		return path;
	}

	public String getImageUri()
	{
		String path;
		if(mImagePath.startsWith("http"))
		{
			path = mImagePath;
		}
		else
		{
			File file = new File(C.Directory.Picture(null), mImagePath);
			path = "file://" + file.getAbsolutePath();
		}

		return path;
	}

	public boolean isDownloaded()
	{
		// Download state comes only from the prefix, so replacing the URL with a local name flips
		// this to true; mImagePath must be non-null here and in both path getters.
		return !mImagePath.startsWith("http");
	}
	
}
