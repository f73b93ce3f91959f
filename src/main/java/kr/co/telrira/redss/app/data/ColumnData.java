/*
 * Article record filled by Gson, with getters that turn missing values into "" or "0". The publish
 * and insert dates are parsed lazily from their strings and cached, and the cached values feed the
 * "new" check and the dot-separated display strings.
 */
package kr.co.telrira.redss.app.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.util.Utils;

public class ColumnData  {
	String Title;
	String uidx;
	String idx;
	String content;
	String image_url;
	String view_count;
	String comments_count;
	String thumb_url;
	String write_date;
	String publish_date;
	String Context;
	String insertDate;
	String writeUser;
	/**
	 * Marked transient so Gson neither fills nor writes these parse caches.
	 */
	private transient Date mUpdateDate;
	private transient Date mWriteDate;


	/**
	 * Tells the two record kinds apart only by whether write_date is non-empty.
	 */
	public Boolean isKBONews(){return  ( write_date != null && write_date.length() > 0 );}

	public String getTitle() {
		return Title == null ? "" : Title;
	}
	public String getIdx() {
		return idx == null ? "" : idx;
	}
	public String getUidx() {
		return uidx == null ? "" : uidx;
	}
	/**
	 * Returns the raw content field, which may be null. getContent instead reads the Context field
	 * and never returns null.
	 */
	public String getKBOContent() {
		return content;
	}
	public String getContent() {
		return Context == null ? "" : Context;
	}
	public boolean hasImage() {
		return image_url != null  && image_url.length() > 0;
	}
	public String getImageUrl() {
		return image_url == null ? "" : image_url;
	}
	public boolean hasThumb() {
		return thumb_url != null && thumb_url.length() > 0;
	}
	public String getThumb_url() {
		return thumb_url;
	}
	/**
	 * Parses publish_date with Utils.stringToDate and a null format. The result is cached only
	 * when non-null, so a string that fails to parse is parsed again on every call.
	 */
	public Date getUpdateDate() {
		if( publish_date == null || publish_date.length() == 0 ) {
			return null;
		}

		if( mUpdateDate == null ) {
			mUpdateDate = Utils.stringToDate(publish_date, null);
		}

		return mUpdateDate;
	}
	public Date getWriteDate() {
		if( insertDate == null || insertDate.length() == 0 ) {
			return null;
		}

		if( mWriteDate == null ) {
			mWriteDate = Utils.stringToDate(insertDate, "yyyy-MM-dd");
		}

		return mWriteDate;
	}
	/**
	 * True when the publish time is at most 24 hours in the past. For example, 23 hours ago gives
	 * true and 25 hours ago gives false. A future publish time also gives true, since the gap is
	 * negative.
	 */
	public boolean isNewData() {
		Date updateDate = getUpdateDate();
		if( updateDate == null ) {
			return false;
		}

		long daygap = System.currentTimeMillis() - updateDate.getTime();
		if( daygap <= 24 * 60 * 60 * 1000 ) {
			return true;
		}

		return false;
	}
	public String getUpdateDateString() {
		Date updateDate = getUpdateDate();
		if( updateDate == null ) {
			return "";
		}

		// Formats as four-digit year, two-digit month and two-digit day, separated by dots.
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String dateString = sdf.format(updateDate);

		return dateString;
	}
	public String getWriteDateString() {
		Date write_date = getWriteDate();
		if( write_date == null ) {
			return "";
		}

		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String dateString = sdf.format(write_date);

		return dateString;
	}
	/**
	 * A null or empty count shows as "0". The comment count follows the same rule.
	 */
	public String getViewCount() {
		return (view_count == null || view_count.length() == 0 ) ? "0" : view_count ;
	}
	public String getCommentCount() {
		return (comments_count == null || comments_count.length() == 0 ) ? "0" : comments_count ;
	}
	public String getAuthor() {return writeUser;};
	public void setAuthor(String writer) {writeUser = writer;};
}
