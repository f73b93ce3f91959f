// Stand-in for the Crashlytics SDK's com.crashlytics.android.Crashlytics (no registry serves it); reports nothing.
package com.crashlytics.android;

public class Crashlytics {

    private static String sUserName;

    public static void setUserName(String name) {
        sUserName = name;
    }
}
