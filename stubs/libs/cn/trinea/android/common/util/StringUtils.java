/*
 * Stand-in for Trinea's android-common StringUtils, which no registry here serves.
 * Written from this project's callers: only the member they call.
 */
package cn.trinea.android.common.util;

public class StringUtils {

    /** True for null, the empty string, or a string of white space only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
