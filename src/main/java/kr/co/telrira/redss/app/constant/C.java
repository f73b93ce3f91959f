/*
 * Central set of app-wide constants: numeric codes for notifications, requests, results and
 * errors; string keys grouped as Preference and Extra; service URLs built by joining base strings;
 * page identifiers; and a small cache of storage folders. Almost everything is a static final
 * constant in a nested class, read as C.Group.Name without creating any instance. Numeric codes
 * are distinct within each group but reused across groups, so a bare int has meaning only next to
 * the group it came from. Directory is the only part with behavior and shared mutable state: its
 * four File fields start null and are filled on the first call that passes a non-null Context.
 */
package kr.co.telrira.redss.app.constant;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Final, so it cannot be subclassed. Static final fields with constant initializers are inlined
 * into the classes that read them at compile time, so after a value changes, those readers must be
 * recompiled to see it.
 */
public final class C {
    /**
     * 디버그 모드
     */
    public static final boolean DEBUG = true;

    public static final int SHOW_SPECIAL_ROW = 1;

    /**
     * Index 0 is "m" and index 1 is "f", and any other index throws
     * ArrayIndexOutOfBoundsException. Final fixes only the array reference, so the elements
     * themselves can still be reassigned.
     */
    public static final String SEX_CODES[] = {"m", "f"};

    /**
     * 이미지 로딩 상태
     */
    public static class ImageLoadState {
        /**
         * Key is a primitive int, while the four states are boxed Integer objects. Their values,
         * 1000 to 1003, are above the -128..127 range that Integer.valueOf must cache, so compare
         * a state using equals or by unboxing, not with == against another Integer.
         */
        public static final int Key = 1999;
        public static final Integer Loading = 1000;
        public static final Integer Fail = 1001;
        public static final Integer Loaded = 1002;
        public static final Integer Cancel = 1003;
    }

    /**
     * 노티피케이션 값
     */
    public static class Notification {
        /**
         * LogIn and LogOut (0x3000, 0x3001) have the same values as RequestCode.GPS_RESOLUTION and
         * RequestCode.Login. Changed_profile (0x4001) equals ErrorCode.CIERR and
         * RequestCode.POST_SELF. These ints are therefore distinct only inside this class.
         */
        public final static int LogIn = 0x3000;
        public final static int LogOut = 0x3001;
        public final static int ReceivedMessage = 0x2000;
        public final static int Changed_profile = 0x4001;
        public final static int Changed_banner = 0x5001;
        public final static int Changed_fanzone = 0x6001;
        public final static int Cancel_Download = 0x7001;
        /**
         * Application Life Cycle Notify
         */
        public final static int AppWillBackground = 0x1000;
        /**
         * 0x1001 is also Synchronizer.DOWNLOAD_IMAGE and RequestCode.MAP_SEARCH_RANGE.
         * AppWillBackground (0x1000) matches Synchronizer.RECV_MESSAGE and RequestCode.Intro.
         */
        public final static int AppWillForeground = 0x1001;
    }

    /**
     * Notification에 사용되는 데이터
     */
    public static class NotificationData {
        /**
         * These keys are matched as exact, case-sensitive text, so a changed value no longer finds
         * data stored under the old key.
         */
        public final static String ReceivedMessageUser = "recv_message_user";
        public final static String ReceivedMessages = "recv_messages";
        public final static String LogOutUserID = "logout_userid";
    }

    /**
     * MIME 타입 값
     */
    public class MIMEType {
        /**
         * This is a non-static inner class, but it can hold these fields because they are
         * compile-time constants, and they are read as C.MIMEType.jpg with no outer instance.
         * Before Java 16, adding a static method or a non-constant static field here is a compile
         * error; the same holds for the other non-static groups below.
         */
        public final static String jpg = "image/jpeg";
        public final static String png = "image/png";
    }

    /**
     * 이벤트 프로토컬
     */
    public class EventProtocol {
        /**
         * Four of the five values end in a colon; KBOScene does not. No value is a prefix of
         * another, so startsWith checks give the same result in any order. For example,
         * "innerkboweb:" differs from "innerweb:" at the sixth character.
         */
        public final static String Image = "img:";
        public final static String KBOScene = "kboscene";
        public final static String InnerWeb = "innerweb:";
        public final static String InnerKBOWeb = "innerkboweb:";
        public final static String HtmlText = "htmltext:";
    }

    /**
     * 업데이트 종류
     */
    public class UpdateKind {
        public final static String NOTICE = "notice";
        public final static String HARD = "hard";
        public final static String SOFT = "soft";
    }

    /**
     * 광고 종류
     */
    public class BannerKind {
        /**
         * The string values, not the constant names, carry the meaning. END_SCORE_POPUP holds
         * "game-result", APPS_TOP holds "apps", and END_POPUP below holds "exit-popup". All values
         * are lowercase.
         */
        public final static String MAIN_TOPMOST = "main-topmost";
        public final static String MAIN_TOP = "main-top";
        public final static String MAIN_MID = "main-mid";
        public final static String MAIN_BOTTOM = "main-bottom";
        public final static String MAIN_SCHEDULE = "main-schedule";
        public final static String END_SCORE_POPUP = "game-result";
        public final static String APPS_TOP = "apps";

        public final static String EtcTop = "etc-top";
        public final static String EtcBot = "etc-bot";

        public final static String AD_MOV = "ad-mov";

        // 팝업
        public static final String POPUP = "main-popup";
        public static final String START_POPUP = "start-popup";
        public static final String END_POPUP = "exit-popup";
        public static final String TENOFKBO_POPUP = "tok-popup";

    }

    /**
     * 팬존 코드
     */
    public class FanZoneCode {
        /**
         * Hot is the lowercase "hot", while the other codes are uppercase. KBO has the same text
         * as C.KBO_CODE but is a separate constant, so reassigning KBO_CODE leaves it unchanged.
         */
        public static final String Hot = "hot";
        public static final String Stadium = "STD";
        public static final String Free = "FRE";
        public static final String KBO = "KB";
    }

    public class NewsSort {
        public final static String Date = "date";
        public final static String View = "view";
        public final static String Comment = "comment";
    }

    public class ThumbnailScale {
        public final static String Small = ".50";
        public final static String Normal = ".100";
        public final static String Big = ".200";
    }

    /**
     * Not final, so any code can reassign it at runtime, and every later reader in the process
     * sees the new value. It uses the market: scheme, with the same id text as Preference.NAME.
     */
    public static String DOWNLOAD_URI = "market://details?id=kr.co.telrira.redss.app";

    /**
     * The product is computed in int arithmetic and then widened to long: 1000 * 60 * 60 * 24 =
     * 86,400,000, which is below Integer.MAX_VALUE. Because the field is long, ONEDAY_MILLISECOND
     * * 30 is computed in long and stays correct. The same product written with int literals would
     * overflow, since 2,592,000,000 is above the int limit.
     */
    public static final long ONEDAY_MILLISECOND = 1000 * 60 * 60 * 24;
    public static String KBO_CODE = "KB";

    /**
     * Preference
     */
    public final class Preference {
        /**
         * Constant names here do not always match their values: banner_date holds "BANNER_DATE"
         * and LAST_BANNER holds "BANNER_TIME". A saved entry is found only through the identical
         * string, so changing a value orphans entries saved earlier.
         */
        public final static String NAME = "kr.co.telrira.redss.app";
        public final static String ANDROID = "a";
        public final static String APP_VERSION = "app_version";
        public final static String GCM_REGID = "gcm_regid";
        public final static String GCM_DEVICEKEY = "gcm_devicekey";
        public final static String GCM_UPDATED = "gcm_updated";
        public final static String AUTO_LOGIN = "auto_islogin";
        public final static String AUTO_ID = "auto_id";
        public final static String AUTO_PASS = "auto_pass";
        public final static String AUTO_LOGIN_FLAG = "auto_login_flag";
        public final static String LOCATION_SEARCH_RANGE = "location_range";
        public final static String END_POPUP_YN = "end_popup_yn";
        public final static String EVENT_NOTI = "event_noti";
        public final static String TEMP_SAVE_TITLE = "temp_save_title";
        public final static String TEMP_SAVE_CONTENT = "temp_save_content";
        public final static String EVENT_UNVISIBLE_TIME = "event_unvisible_time";
        public final static String EVENT_UNVISIBLE_ID = "event_unvisible_id";
        public final static String banner_date = "BANNER_DATE";
        public final static String banner_count = "BANNER_COUNT";
        public final static String LAST_BANNER = "BANNER_TIME";
        public final static String TUTORIAL_SHOW = "tutorial_show";
        public final static String Message_push = "MESSAGE_PUSH";
        public final static String Team_push = "TEAM_PUSH";
        public final static String Fanzone_push = "FANZONE_PUSH";
        public final static String FAVOR_TEAM = "favor_team";
        public final static String App_push = "APP_PUSH";
    }

    /**
     * Extra
     */
    public final class Extra {
        /**
         * Keys mix snake_case values (post_no, web_url), uppercase words (EVENT, MARKET), single
         * letters and a value with a space ("no ad"). All are compared as exact text, so the
         * writer and the reader of a value must use the same constant.
         */
        public static final String RUN_FROM_GCM = "run_from_gcm";
        public static final String RUN_FROM_SCHEME = "run_from_scheme";
        public static final String REQUEST_UNREADMESSAGE = "request_unreadmessage";

        public final static String POST_NO = "post_no";
        public final static String IDX = "idx";
        public final static String SUB_NO = "sub_no";
        public final static String COMMENT_NO = "comment_no";
        public final static String NICK_NAME = "nick_name";
        public final static String SPCODE = "spcode";
        public final static String SPNAME = "spname";
        public final static String MEMBER_ID = "member_id";

        public final static String UPDATE_KIND = "update_kind";
        public final static String UPDATE_MESSAGE = "update_message";
        public final static String NEWS_TYPE = "newstype";
        public final static String FROM_LIST = "fromlist";
        public final static String WEB_URL = "web_url";
        public final static String AD_TYPE ="adtype";
        public final static String SPONSOR = "sponsor";
        public final static String WEB_POPUPFLAG = "web_popupflag";
        public final static String WEB_JSNAME = "web_jsname";
        public final static String WEB_JSDATA = "web_jsdata";
        public final static String IMAGE_URL = "image_url";
        public final static String IMAGE_PATH = "image_path";
        public final static String VIDEO_TYPE ="videotype";
        public final static String YOUTUBE_ID ="youtubeid";
        public final static String CHEER_TYPE = "cheer_type";
        public final static String SHARE_LINKTITLE = "share_linktitle";
        public final static String SHARE_LINKURL = "share_linkurl";
        public final static String SHARE_PICTURE = "share_picture";
        public final static String SHARE_CONTENT = "share_content";
        public final static String SHARE_SUBJECT = "share_subject";
        public final static String CHAT_ROOM_SHOW = "chat_room_show";
        public final static String MEMBERDATA = "memberdata";
        public final static String CLOSE_FLAG = "close_flag";
        public final static String SEARCH_RANGE = "search_range";
        public static final String TOP_TITLE = "top_title";
        public static final String EVENT = "EVENT";
        public static final String MARKET = "MARKET";
        public static final String FENZONE = "FENZONE";
        public final static String NON_STANDARD = "F";
        public final static String STANDARD = "T";
        public static final String NO_AD = "no ad";
        public final static String CLUB_CODE = "club_code";
        public final static String BOARD_CODE = "board_code";
        public final static String SEASON_TYPE = "season_type";
        public final static String ORIGIN_CODE = "origin_code";


        public final static String STATUS_MESSAGE = "status_message";
        public final static String STORE_ID = "store_id";
        public static final String JSON_MEMBERDATA = "json_memberdata";
        public static final String JSON_NEWSDATA = "json_newsdata";
        public static final String JSON_LESSONDATA = "json_lessondata";
        public final static String ADRRA_AD = "adrra_ad";
    }

    /**
     * Execute Status
     */
    public final class StatusCode {
        public final static String Download = "download";
        public final static String Downloading = "downloading";
        public final static String Execute = "execute";
    }

    /**
     * Database
     */
    public final class DB {
        public final static String Name = "kbodata";
        public static final int Version = 100;
    }

    /**
     * Synchronizer Type Code
     */
    public class Synchronizer {
        public final static int RECV_MESSAGE = 0x1000;
        public final static int DOWNLOAD_IMAGE = 0x1001;
        public final static int LOGIN = 0x1002;
        public final static int GET_USER_INFO = 0x1003;
    }

    /**
     * Request Code
     */
    public final class RequestCode {
        /**
         * All values in this class are distinct, but they are not in ascending order.
         * GPS_RESOLUTION (0x3000) sits below Login (0x3001), and the 0x300a to 0x300d codes are
         * spread through the class. Check the whole class before adding a code.
         */
        public final static int Login = 0x3001;
        public final static int Picture = 0x3002;
        public final static int Album = 0x3003;
        public final static int Nick_Modify = 0x3004;
        public final static int Status_Modify = 0x3005;
        public final static int Cheer_type_select = 0x3006;
        public final static int Club_select = 0x3007;
        public final static int GPS_RESOLUTION = 0x3000;
        public final static int Location_Term = 0x3009;
        public final static int Update_Popup = 0x300a;
        public final static int Download_album = 0x300c;

        public final static int Intro = 0x1000;
        public final static int MAP_SEARCH_RANGE = 0x1001;

        public final static int Web_popup = 0x2000;
        public static final int Picture_album = 0x300b;
        public static final int Tutorial = 0x300d;
        /**
         * Same value, 0x6000, as ResultCode.EVENT_POPUP, so this request code and that result code
         * compare equal as ints.
         */
        public final static int EVENT_POPUP = 0x6000;
        public static final int join = 0x3100;
        public static final int logout = 0x3101;

        /**
         * Web View Ect. Navigation Code
         */
        public final static int POST_SELF = 0x4001;
        public final static int POST_OTHER = 0x4002;
        public final static int COMMENT_SELF = 0x4004;
        public final static int COMMENT_OTHER = 0x4005;

        /**
         * POST_VIEW through COMMENT_MODIFY run consecutively from 0x5000 to 0x5004, so a range
         * check between those two covers exactly these five codes.
         */
        public final static int POST_VIEW = 0x5000;
        public final static int POST_WRITE = 0x5001;
        public final static int POST_MODIFY = 0x5002;
        public final static int COMMENT_WRITE = 0x5003;
        public final static int COMMENT_MODIFY = 0x5004;

        public final static int FILE_CHOOSER = 0x0500;
    }

    /**
     * Result Code
     */
    public final class ResultCode {
        /**
         * These start at 2. Android's Activity defines RESULT_OK as -1, RESULT_CANCELED as 0 and
         * RESULT_FIRST_USER as 1, so none of these values collides with the platform's own
         * results.
         */
        public final static int Intro_Fail = 0x0002;
        public final static int KBOWeb_Popup = 0x0003;
        public final static int KBOWeb_reload = 0x0004;
        public static final int EVENT_POPUP = 0x6000;
    }

    /**
     * Error Code
     */
    public final class ErrorCode {
        public final static int CIERR = 0x4001;

        public final class GPS {
            public final static int TIME_OUT = 0x3000;
            public final static int GPS_OFF = 0x3001;
            public final static int HAS_RESOLUTION = 0x3002;
        }
    }

    /**
     * URL
     */
    public final class URL {
        /** Service URL */
        public final static String ADMIN_BASE = "https://admin.example/";
        /**
         * Every base ends with a slash, so the feature paths below are appended without a leading
         * one. ADMIN_BASE and ADMIN_BASE_HTTP differ only in scheme, and the admin feature URLs
         * further down are built on the http form.
         */
        public final static String ADMIN_BASE_HTTP = "http://admin.example/";
        public final static String API_BASE = "https://api.example/";
        public final static String MARKET_BASE = "https://shop.example/";
        public final static String COMMUNITY_BASE = "https://community.example/";
        public final static String TICKET_BASE = MARKET_BASE;
        /**
         * Same text as URL_NEW.API_BASE but a separate constant; editing one does not update the
         * other.
         */
        public final static String API_BASE_NEW = "https://gateway.example/";

        /** Feature URL */
        public final static String Notice = API_BASE + "notice/notice_list.php?idx=&popup=no";
        /**
         * Each feature URL is a constant expression the compiler folds into one string. Some
         * already carry a query string, so further parameters must be joined with & rather than ?.
         */
        public final static String Event = API_BASE + "notice/event_list.php?flag=1&popup=no";
        public final static String Login = MARKET_BASE + "app/login_proc.do";
        public final static String Session_Check = MARKET_BASE + "app/servlet/interface/session.do";
        public final static String Logout = MARKET_BASE + "app/servlet/interface/logout.do";
        public final static String MarketMain = MARKET_BASE + "app/shop_main.do";
        public final static String Market_Search = MARKET_BASE + "app/shopProductSearch.do";
        public final static String Market_Mypage = MARKET_BASE + "app/mypageMain.do?app=y";
        public final static String Market_Basket = MARKET_BASE + "app/shopBasket.do?app=y";
        public final static String Market_Delivery = MARKET_BASE + "app/mypageOrderDelivery.do?app=y";
        public final static String TicketMain = TICKET_BASE + "app/ticket_main.do";
        public final static String Ticket_Mypage = TICKET_BASE + "app/mypageMain.do?app=y";
        public final static String HighLight = "http://league.example/KboTv/Highlight/List.aspx";
        public final static String Ten_of_kbo = ADMIN_BASE_HTTP + "kbo_admin/src/client/client.quizList.php";
        public final static String Ten_of_kbo_detail = ADMIN_BASE_HTTP + "kbo_admin/src/client/client.quizVewDetail.php";
        public final static String Ten_of_kbo_my = ADMIN_BASE_HTTP + "kbo_admin/src/client/client.quizMyTenofkbo.php";
        public final static String Survey = ADMIN_BASE_HTTP + "kbo_admin/src/client/client.surveyList.php";

        public final static String UsingTerms = MARKET_BASE + "app/joinUsingTerms.do";
        public final static String Term_Location = API_BASE + "terms/kbo_loc_agreement.html";
        public final static String Terms = MARKET_BASE + "app/joinTerms.do";
        public final static String Join = MARKET_BASE + "app/signup.do";
        public final static String Join_Confirm = MARKET_BASE + "app/app/okname/mobile/pop_request2.do?popupstop=true&popup=no&in_tp_bit=0&hs_cert_rqst_caus_cd=00&agreeyn=y"; // 본인확인 url
        public final static String daum_address_api = ADMIN_BASE_HTTP + "kbo_admin/doc/add_test.php";
        public final static String Safe_Insurance = "https://m.directdongbu.com/mobile/event/kboEvent/event.do?cmd=kboEventMain&gbn=dongbu";
    }

    public final class URL_NEW {
        public final static String API_BASE = "https://gateway.example/";
        public final static String APP_INFO = API_BASE + "Foundation/GetAppInfo.json";
        public final static String UPDATE_INFO = API_BASE + "Foundation/SetMyInfo.json";
        public final static String BOX_SCORE = API_BASE + "Game/GetGameResult.json";
        /**
         * Ends with an empty memberId= parameter, so the member id has to be appended to complete
         * the query.
         */
        public final static String ALL_STAR = API_BASE + "allstar/main.do?memberId="; // 올스타전
        public final static String ALL_STAR_CHECK_VOTE = API_BASE + "allstar/checkVote.json"; // 올스타전 유저 투표 확인
        public final static String ALL_STAR_RESULT = API_BASE + "allstar/result.do"; // 올스타전 투표 결과
    }

    /**
     * Values are not unique: Safe_Insurance and Lesson both hold 00024, and YouTubeAd and
     * LessonDetail both hold 00025. A lookup from value back to constant cannot tell these pairs
     * apart, and both members of a pair cannot be case labels in the same switch. The -1 to -3
     * entries add a suffix to KBONewsList's value.
     */
    public final class PageCode {
        public static final String KboMain = "kbo_apppage_00001";
        public static final String Market = "kbo_apppage_00002";
        public static final String FanZone = "kbo_apppage_00003";
        public static final String Location = "kbo_apppage_00004";
        public static final String Etc = "kbo_apppage_00005";
        public static final String Ticket = "kbo_apppage_00006";
        public static final String Notice = "kbo_apppage_00010";
        public static final String Safe_Insurance = "kbo_apppage_00024";
        public static final String Event = "kbo_apppage_00011";
        public static final String Survay = "kbo_apppage_00012";
        public static final String KboApps = "kbo_apppage_00013";
        public static final String TeamIntro = "kbo_apppage_00014";
        public static final String WebZine = "kbo_apppage_00015";
        public static final String TeamMember = "kbo_apppage_00016";
        public static final String TeamRank = "kbo_apppage_00017";
        public static final String Schedule = "kbo_apppage_00018";
        public static final String Hightlight = "kbo_apppage_00026";
        public static final String YouTubeAd = "kbo_apppage_00025";
        public static final String NewsDetail = "kbo_apppage_00020";
        public static final String NewsList = "kbo_apppage_00022";
        public static final String KBONewsList = "kbo_apppage_00023";
        public static final String KBONewsDetail = "kbo_apppage_00021";
        public static final String Lesson = "kbo_apppage_00024";
        public static final String LessonDetail = "kbo_apppage_00025";
        public static final String KBONewsSortView = "kbo_apppage_00023-1";
        public static final String KBONewsSortComment = "kbo_apppage_00023-2";
        public static final String KBONewsMyComment = "kbo_apppage_00023-3";

    }

    /**
     * Each getter fills its static field on the first call with a non-null Context; after that it
     * returns the stored File and ignores the Context. A call with a null Context only returns the
     * current value, which is null until a lookup has succeeded.
     */
    public static class Directory {
        public static File PicturePath = null;
        public static File MarkerPath = null;
        public static File WebzinePath = null;
        public static File BackupPath = null;

        /**
         * The four lookups are independent, so their order does not matter, and one that finds no
         * external directory does not stop the others.
         */
        public static void Init(Context ctx) {
            Picture(ctx);
            Marker(ctx);
            Webzine(ctx);
            Backup(ctx);
        }

        /**
         * Uses the platform's pictures folder directly, with no subfolder and no mkdir. A null
         * result leaves PicturePath null, so the next call with a Context looks it up again.
         */
        public static File Picture(Context ctx) {
            if(ctx != null && PicturePath == null)
                PicturePath = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            return PicturePath;
        }

        public static File Marker(Context ctx) {
            // If getExternalFilesDir returns null, nothing is cached and the lookup is retried on
            // the next call with a context. mkdir creates only the last directory, and its
            // result is not checked.
            if(ctx != null && MarkerPath == null) {
                File external = ctx.getExternalFilesDir(null);
                if (external == null)
                    return MarkerPath;
                // The field is set before the directory is created, so later calls return this
                // path without checking again that it exists.
                MarkerPath = new File(external, "markers");

                if (!MarkerPath.exists())
                    MarkerPath.mkdir();
            }

            return MarkerPath;
        }

        /**
         * Same lazy scheme as Marker, using a webzine subfolder of the app-specific external files
         * directory.
         */
        public static File Webzine(Context ctx) {
            if (ctx != null && WebzinePath == null) {
                File external = ctx.getExternalFilesDir(null);
                if (external == null)
                    return WebzinePath;
                WebzinePath = new File(external, "webzine");

                if (!WebzinePath.exists())
                    WebzinePath.mkdir();
            }

            return WebzinePath;
        }

        public static File Backup(Context ctx) {
            if (ctx != null && BackupPath == null) {
                File external = ctx.getExternalFilesDir(null);
                if (external == null)
                    return BackupPath;
                BackupPath = new File(external, "backup");

                if (!BackupPath.exists())
                    BackupPath.mkdir();
            }

            return BackupPath;
        }

        /**
         * Not cached: it asks the Context on every call. A null ctx therefore throws
         * NullPointerException here, and the result can be null when external storage is
         * unavailable.
         */
        public static File Cache(Context ctx) {
            return ctx.getExternalCacheDir();
        }
    }
}
