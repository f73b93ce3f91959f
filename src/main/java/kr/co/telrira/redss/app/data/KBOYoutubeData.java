/*
 * Video entry with thumbnail, link, title, date and IDs. Its getters turn a missing URL, title or
 * date into "", and the thumbnail is loaded into a view through ImageLoader.
 */
package kr.co.telrira.redss.app.data;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.telrira.redss.app.helper.AUILHelper;
import kr.co.telrira.redss.app.util.Utils;

public class KBOYoutubeData {
	String thumbnail;
	String url;
	String title;
	String regdate;
	String idx;
	String videoid;

	/**
	 * Does nothing when the thumbnail URL is null or empty, so the view keeps whatever image it
	 * already had.
	 */
	public void adjustThumbnail(ImageView imageView) {
		if( thumbnail != null && thumbnail.length() != 0 ) {
			ImageLoader.getInstance().displayImage(thumbnail, imageView, AUILHelper.getDisplayOption(0, true, true));
		}
	}

	public String getIdx() {
		return idx;
	}
	public void setIdx(String value) {
		idx = value;
	}
	public String getUrl() {
		return url == null ? "" : url;
	}
	public String getTitle() {
		return title == null ? "" : title;
	}
	/**
	 * Converts the stored yyyy-MM-dd string to the "yyyy. MM. dd" display form; a null date gives
	 * "".
	 */
	public String getRegDate() {
		return regdate == null ? "" : Utils.formattedDate(regdate, "yyyy-MM-dd", "yyyy. MM. dd");
	}
	public String getVideoid() {
		return videoid;
	}

}
