/*
 * Holds one news article that Gson fills from server JSON, with the field names serving as JSON
 * keys, and turns its raw strings into display values. Most getters replace null with "" or "0".
 * The two date getters parse their string once and cache the result.
 */
package kr.co.telrira.redss.app.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.telrira.redss.app.util.Utils;

public class NewsData {

    String yutu_id;

    String idx;
    String title;
    String img_url;

    String publish_date;
    String view_count;

    /** 작성자 */
    String author;

    String uidx;

    String comments_count;

    String content;
    String body;

    String insert_date;
    String write_date;

    /**
     * These fields are transient, so Gson neither fills nor writes the date caches.
     */
    transient private Date mWriteDate;
    transient private Date mUpdateDate;

    /** 작성일이 있는 KBO 뉴스일 경우 true */
    public Boolean isKBONews() {
        // An article that carries a write_date is treated as KBO news; other articles rely on
        // publish_date.
        return write_date != null && write_date.length() > 0;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getIdx() {
        return idx == null ? "" : idx;
    }

    public String getUidx() {
        return uidx == null ? "" : uidx;
    }

    /**
     * 뉴스 컨텐츠를 리턴한다.
     * 
     * @return KBO 뉴스 컨텐츠
     */
    public String getKBOContent() {
        return content;
    }

    public String getContent() {
        return body == null ? "" : body;
    }

    /**
     * 기사에 이미지가 있는지 없는지를 알려준다.
     * 
     * @return 이미지가 있으면 true 아니면 false
     */
    public boolean hasImage() {
        return img_url != null && img_url.length() > 0;
    }

    /**
     * 이미지 URL 리턴
     * 
     * @return 이미지 URL
     */
    public String getImageUrl() {
        return img_url == null ? "" : img_url;
    }

    public boolean hasThumb() { return thumb_url != null && thumb_url.length() > 0; }

    String thumb_url;
    public String getThumb_url() {
        return thumb_url;
    }

    public Date getUpdateDate() {
        if (publish_date == null || publish_date.length() == 0)
            return null;
        // Parsed on the first call and reused on later calls.
        if (mUpdateDate == null)
            mUpdateDate = Utils.stringToDate(publish_date, null);
        return mUpdateDate;
    }

    public Date getWriteDate() {
        if (write_date == null || write_date.length() == 0)
            return null;
        if (mWriteDate == null)
            mWriteDate = Utils.stringToDate(write_date, "yyyy-MM-dd");
        return mWriteDate;
    }

    /** 게시 후 하루가 지나지 않았으면 true */
    public boolean isNewData() {
        Date updateDate = getUpdateDate();
        if (updateDate == null)
            return false;
        // 86,400,000 ms is 24 hours, so an article published 23 hours ago counts as new and one
        // published 25 hours ago does not; a date in the future also counts as new.
        if (System.currentTimeMillis() - updateDate.getTime() <= 86400000L)
            return true;
        return false;
    }

    public String getUpdateDateString() {
        Date date = getUpdateDate();
        if (date == null)
            return "";
        // Both string getters format as yyyy.MM.dd, or return "" when the date is missing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        return sdf.format(date);
    }

    public String getWriteDateString() {
        Date date = getWriteDate();
        if (date == null)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        return sdf.format(date);
    }

    public String getViewCount() {
        // A missing or empty count reads as "0".
        return view_count == null || view_count.length() == 0 ? "0" : view_count;
    }

    public String getCommentCount() {
        return comments_count == null || comments_count.length() == 0 ? "0" : comments_count;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 비디오가 있는지 확인
     * @return 비디오가 있으면 true 아니면 false를 리턴한다.
     */
    public boolean hasVideo() {
        return yutu_id != null && yutu_id.length() != 0;
    }
    public String getVideoid() {
        return yutu_id == null || yutu_id.length() == 0 ? "" : yutu_id;
    }

    public String getVideoImageUrl() {
        // Builds a thumbnail address from the video id; a null id gives "".
        return yutu_id == null ? "" : "https://img.youtube.com/vi/" + yutu_id + "/hqdefault.jpg";
    }

}
