/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package kr.co.telrira.redss.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.telrira.redss.permission.C2D_MESSAGE";
    }
}
