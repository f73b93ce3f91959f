/*
 * Holds string constants: URL parts joined into request URLs, and event names sent as the first
 * argument of AdCallback.adsCallback.
 */
package com.lanrerex.adserver.utils;

public class AdConstants {
    public static class Url {
        public static final String DA_TAG_URL = "http://adapi.example/ad/p/in/v1_0/";
        public static final String VIDEO_TAG_URL = "http://10.94.1.216/ad/p/in/v1_0/VTREQ?";
        /**
         * Base for loadDataWithBaseURL, so relative paths in ad HTML resolve into the app's
         * assets.
         */
        public static final String ASSET_BASEURL = "file:///android_asset/";

        /**
         * Path fragments end in "?" so a query such as "slotid=..." can be appended directly.
         */
        public final static String API_CONTEXT_IMP = "imp?";
        public final static String API_CONTEXT_EVNT = "evnt?";
    }

    /**
     * These values reach host callbacks verbatim, so changing one changes what hosts match on;
     * CLICKDA marks banner link taps and CLICK marks the video ad-info tap.
     */
    public static class Event {
        public static final String CLICK = "click";
        public static final String ERROR = "error";
        public static final String EMPTY = "empty";
        public static final String DASTATEOK = "dastateok";
        public static final String CLICKDA="clickda";
        public static final String SKIP = "skip";

        public static final String DA_LOADED = "da_loaded";
        public static final String START = "start";
        public static final String MIDPOINT = "midpoint";
        public static final String FIRSTQUARTILE = "firstQuartile";
        public static final String THIRDQUARTILE = "thirdQuartile";
        public static final String COMPLETE = "complete";
        public static final String LOAD = "load";
    }
}
