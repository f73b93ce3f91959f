/*
 * Holds two URL strings that, unlike the constants in C, are not final and can be reassigned.
 */
package kr.co.telrira.redss.app.constant;

public class Changably {
    public static class URL {
        public static String AllStarMain = "https://shop.example/app/event_allstar2015.do";
        public static String AllStarTotal = "https://shop.example/app/event_allstar2015_total.do";
    }
}
