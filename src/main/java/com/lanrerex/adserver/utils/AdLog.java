/*
 * Wraps android.util.Log with a global minimum level and Android's per-tag isLoggable check; a
 * message is printed only when both checks pass. The overloads taking a Throwable append its stack
 * trace to the message.
 */
package com.lanrerex.adserver.utils;

import android.util.Log;

public class AdLog {

    /**
     * 로그 레벨
     */
    private static int logLevel = Log.WARN;

    public static class Tag {
        public final String safeTag;

        public Tag(Class<?> clazz) {
            String className = clazz.getSimpleName();
            // Keeps "t." plus the class name within 23 characters. A 25-character name keeps its
            // last 21 characters, giving a 23-character tag.
            if (className.length() > 23 - "t.".length()) {
                className = className.substring(className.length() - (23 - "t.".length()));
            }
            safeTag = "t." + className;
        }
    }

    /** 로그 레벨 설정. */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /** 로그 출력. */
    public static void i(Tag tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void d(Tag tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void w(Tag tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void w(Tag tag, String message, Throwable e) {
        log(Log.WARN, tag, message, e);
    }

    public static void e(Tag tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(Tag tag, String message, Throwable e) {
        log(Log.ERROR, tag, message, e);
    }

    private static void log(int logLevel, Tag tag, String message) {
            // Lower Android levels are more verbose. With a WARN threshold, e passes and i does
            // not.
            if (AdLog.logLevel <= logLevel) {
                if (Log.isLoggable(tag.safeTag, logLevel)) {
                    Log.println(logLevel, tag.safeTag, message);
                }
            }
    }

    private static void log(int logLevel, Tag tag, String message, Throwable e) {
            if (AdLog.logLevel <= logLevel) {
                if (Log.isLoggable(tag.safeTag, logLevel)) {
                    Log.println(logLevel, tag.safeTag, message + "\n"
                            + Log.getStackTraceString(e));
                }
            }
    }
}
