/*
 * Keeps the current YFUser under one fixed key in a CacheUtils store and hides failures behind
 * null or false returns.
 */
package com.zenratra.auth.data;

import android.content.Context;

import com.common.utils.CacheUtils;
import com.common.utils.DLog;

public class CacheHelper {

    private static CacheUtils cache;

    /**
     * Must run before any other method here; until then cache is null, and every call below logs
     * the exception and returns null or false.
     */
    public static void init(Context context) {
        cache = CacheUtils.get(context);
    }

    public static YFUser getCurrentUser() {
        YFUser user = null;
        try {
            user = (YFUser) cache.getObject("YiFans_Current_User");
        } catch (Exception e) {
            DLog.e(e);
        }
        return user;
    }

    public static boolean saveCurrentUser(YFUser user) {
        if (user == null) return false;

        try {
            cache.putObject("YiFans_Current_User", user);
            return true;
        } catch (Exception e) {
            DLog.e(e);
        }
        return false;
    }

    public static boolean clearCurrentUser() {
        try {
            cache.remove("YiFans_Current_User");
            return true;
        } catch (Exception e) {
            DLog.e(e);
        }
        return false;
    }
}
