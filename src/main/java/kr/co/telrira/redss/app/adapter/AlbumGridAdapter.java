package kr.co.telrira.redss.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Square thumbnails of the downloaded pictures.
 */
public class AlbumGridAdapter extends ArrayAdapter<File> {
	Context mContext;
	DisplayImageOptions mOptions;

	public AlbumGridAdapter(Context context, ArrayList<File> files) {
		super(context, 0, files);
		mContext = context;
		// considerExifParams lets the loader apply EXIF orientation, so rotated camera photos
		// display upright.
		mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(false)
			.considerExifParams(true)
			.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumb_iv = (ImageView) convertView;
		if (thumb_iv == null) {
			thumb_iv = new ImageView(mContext);
			thumb_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 100 dp converted to pixels, truncated. At density 2.0 this gives 200 px.
			int size = (int) (100 * mContext.getResources().getDisplayMetrics().density);
			thumb_iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		}

		File file = getItem(position);
		// Cleared first because convertView is recycled, so the previous file's picture does not
		// linger while the new one loads.
		thumb_iv.setImageDrawable(null);
		if (file != null) {
			ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), thumb_iv, mOptions);
		}
		return thumb_iv;
	}
}
