/*
 * Record filled by Gson whose getters turn null or empty fields into display defaults. It builds
 * two thumbnail URLs from the video id and reformats the registration timestamp for display.
 */
package kr.co.telrira.redss.app.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LessonData {

    String idx;
    String title;
    String videoid;
    String useyn;
    String regdate;
    String regdate2;
    String view_count;
    String comments_count;
    String url;
    
    /**
     * Unlike the other getters, returns the raw value, which may be null.
     */
    public String getIdx() {
        return idx;
    }
    
    public String getTitle() {
        return title == null || title.length() == 0 ? "" : title;
    }
    
    public boolean hasVideoid() {
        return videoid != null && videoid.length() != 0;
    }
    
    public String getVideoid() {
        return (videoid != null && videoid.length() != 0) ? videoid : "";
    }
    
    /**
     * Uses the same test as hasVideoid and hasImage, so all three always agree.
     */
    public boolean hasThumnail() {
        return videoid != null && videoid.length() != 0;
    }
    
    public String getThumbnail() {
        return (videoid != null && videoid.length() != 0) ? "https://img.youtube.com/vi/"+videoid+"/default.jpg" : "";
    }
    
    public boolean hasImage() {
        return videoid != null && videoid.length() != 0;
    }
    
    public String getImage() {
        // Same pattern as getThumbnail but with the larger "hqdefault.jpg" variant.
        return (videoid != null && videoid.length() != 0) ? "https://img.youtube.com/vi/" + videoid + "/hqdefault.jpg" : "";
    }
    
    public boolean isUse() {
        // Calling equalsIgnoreCase on the literal makes a null useyn give false; only "Y" or "y"
        // counts as in use.
        return "Y".equalsIgnoreCase(useyn);
    }
    
    public String getUseyn() {
        return useyn == null || useyn.length() == 0 ? "" : useyn;
    }
    
    /**
     * A value in "yyyy-MM-dd HH:mm:ss" form is reduced to "yyyy.MM.dd". If parsing fails, the raw
     * string is returned unchanged and the trace is printed.
     */
    public String getRegdate() {
        if (regdate == null || regdate.length() == 0) {
            return "";
        }
        // Both formatters are made on each call rather than kept in fields.
        SimpleDateFormat realDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        String date;
        try {
            date = formatDate.format(realDate.parse(regdate));
        } catch (Exception e) {
            e.printStackTrace();
            date = regdate;
        }
        return date;
    }
    
    public String getViewCount() {
        // The count stays a string. A missing value shows as "0" without being parsed as a number.
        return view_count == null || view_count.length() == 0 ? "0" : view_count;
    }
    
    public String getCommentCount() {
        return comments_count == null || comments_count.length() == 0 ? "0" : comments_count;
    }

}
