/*
 * Decides which server action each public auth call needs and forwards it to RequestHelper, or
 * answers straight from the cached user. Every call shares two static values, the package name and
 * the advertising id, and onApploctionCreated sets both. That method must run first so that the
 * cache exists. The advertising id arrives asynchronously: until then, id-based calls fail with
 * 410 and logins go out without the id. Binding calls first make sure a saved user id exists by
 * running a visitor login.
 */
package com.zenratra.auth;

import android.content.Context;
import android.text.TextUtils;

import com.common.utils.DLog;
import com.common.utils.PlayServicesUtils;
import com.zenratra.auth.data.CacheHelper;
import com.zenratra.auth.data.RequestHelper;
import com.zenratra.auth.data.YFUser;

public class YFAuthAgent {

    /**
     * cidfa is never null: it starts empty and is only replaced by a non-empty id, so an empty
     * value means the id has not arrived yet.
     */
    private static String pkg, cidfa = "";

    public static void onApploctionCreated(Context context) {
        YFAuthAgent.pkg = context.getPackageName();

        CacheHelper.init(context);

        PlayServicesUtils.getPlayAdId(context, new PlayServicesUtils.PlayAdIdReadListener() {
            @Override
            public void onPlayAdIdRead(String idfa) {
                if (!TextUtils.isEmpty(idfa)) {
                    cidfa = idfa;
                }
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_YFAuth] onApploctionCreated idfa=> " + cidfa);
                }
                // The alive notice is sent from the listener, after the id lookup answers, and it
                // covers the user cached from an earlier run.
                RequestHelper.noticeUserAlive();
            }
        });
    }

    /**
     * Always asks the server to confirm userid; an empty userid instead falls through to the
     * visitor rules in auth.
     */
    public static void checkAuth(String userid, final AuthCallBack callBack) {
        auth(userid, null, null, callBack);
    }

    public static void queryByIdfa(final AuthCallBack callBack) {
        queryBySocial(STYPE.IDFA, cidfa, callBack);
    }

    /**
     * Needs the advertising id but no cached user; without the id it answers 410 and sends
     * nothing. A found user replaces the cached one.
     */
    public static void queryBySocial(STYPE sType, String sAccount, final AuthCallBack callBack) {
        if (TextUtils.isEmpty(cidfa)) {
            DLog.e("YiFans_Auth_[queryByXXX] idfa is null!");
            if (callBack != null) {
                callBack.onFailed(410, "");
            }
            return;
        }
        RequestHelper.auth(RequestHelper.ACTION_QUERY_BY_XXX, cidfa, "", "", sType, sAccount, pkg, callBack);
    }

    public static YFUser getAuthUser() {
        return CacheHelper.getCurrentUser();
    }

    public static void authVisitor(final AuthCallBack callBack) {
        auth(null, null, null, callBack);
    }

    public static void authIdfa(final AuthCallBack callBack) {
        if (TextUtils.isEmpty(cidfa)) {
            DLog.e("YiFans_Auth_[authIdfa] idfa is null!");
            if (callBack != null) {
                callBack.onFailed(410, "idfa is null!");
            }
            return;
        }
        final YFUser user = getAuthUser();
        // The nested auth works because RequestHelper saves the visitor before calling onSuccess,
        // so auth finds it in the cache and sends its id with the bind. Any visitor failure is
        // reported as 409.
        if (user == null || TextUtils.isEmpty(user.getUserid())) {
            DLog.e("YiFans_Auth_[authIdfa] userid is null, auto auth first !");
            authVisitor(new AuthCallBack() {
                @Override
                public void onSuccess(YFUser user) {
                    auth(null, STYPE.IDFA, cidfa, callBack);
                }

                @Override
                public void onFailed(int code, String msg) {
                    DLog.e("YiFans_Auth_[authIdfa] userid is null, auto auth first => end onFailed!");
                    if (callBack != null) {
                        callBack.onFailed(409, "userid is null, auto auth first => end onFailed!");
                    }
                }
            });
        } else {
            auth(null, STYPE.IDFA, cidfa, callBack);
        }
    }

    /**
     * Uses the same two-step flow as authIdfa, without the advertising id requirement. An empty
     * sAccount ends with the cached user being returned and no bind sent.
     */
    public static void authSocialAccount(final STYPE sType, final String sAccount, final AuthCallBack callBack) {
        final YFUser user = getAuthUser();
        if (user == null || TextUtils.isEmpty(user.getUserid())) {
            DLog.e("YiFans_Auth_[authSocialAccount] userid is null, auto auth first !");
            authVisitor(new AuthCallBack() {
                @Override
                public void onSuccess(YFUser user) {
                    auth(null, sType, sAccount, callBack);
                }

                @Override
                public void onFailed(int code, String msg) {
                    DLog.e("YiFans_Auth_[authSocialAccount] userid is null, auto auth first => end onFailed!");
                    if (callBack != null) {
                        callBack.onFailed(409, "userid is null, auto auth first => end onFailed!");
                    }
                }
            });
        } else {
            auth(null, sType, sAccount, callBack);
        }
    }

    /**
     * Picks one action from the arguments and the cached user, checked in this order. A given
     * old_userid means a check. No cached user and no social token means a login, with or without
     * the advertising id. A social type plus a token that differs from the cached saccount means a
     * bind. Otherwise the cached user is returned with no request. Example: with a cached saccount
     * "a", calling with GOOGLE and "a" returns the cache, while "b" sends a bind carrying the
     * cached user id.
     */
    private static void auth(String old_userid, STYPE sType, String sAccount, AuthCallBack callBack) {
        String idfa = cidfa;
        String bundleid = pkg;
        // Stays empty without a cached user; it is sent only with binds, and it is the fallback
        // user id when a login or bind reply is empty.
        String userId = "";
        YFUser user = getAuthUser();
        if (user != null) {
            userId = user.getUserid();
        }

        String check_userId = "";
        if (!TextUtils.isEmpty(old_userid)) {
            check_userId = old_userid;
        }
        String sToken = "";
        if (!TextUtils.isEmpty(sAccount)) {
            sToken = sAccount;
        }

        int action = RequestHelper.ACTION_LOGIN;
        //check user
        if (!TextUtils.isEmpty(check_userId)) {
            action = RequestHelper.ACTION_CHECK_AUTH;
        } else if (user == null &&
                !TextUtils.isEmpty(idfa) &&
                (sType == null || TextUtils.isEmpty(sToken))) {
            action = RequestHelper.ACTION_LOGIN;
        } else if (user == null &&
                TextUtils.isEmpty(idfa) &&
                (sType == null || TextUtils.isEmpty(sToken))) {
            action = RequestHelper.ACTION_LOGIN_NO_IDFA;
        } else if (sType != null &&
                !TextUtils.isEmpty(sToken) &&
                (user == null || (user != null && !sToken.equals(user.getSaccount())))) {
            action = RequestHelper.ACTION_BIND_XXX;
        } else if (user != null) {
            if (DLog.isDebug()) {
                String userStr = user.toString();
                DLog.d("[YiFans_Auth] return cache user data ! " + userStr);
            }
            if (callBack != null) {
                callBack.onSuccess(user);
            }
            return;
        }

        RequestHelper.auth(action, idfa, userId, check_userId, sType, sToken, bundleid, callBack);
    }

    /**
     * Only drops the cached user and tells the server nothing; it returns false if the removal
     * threw.
     */
    public static boolean logout() {
        return CacheHelper.clearCurrentUser();
    }

    ///////////////////////////get/////////////////////////////////////

    public static String getPkg() {
        return pkg;
    }

    public static String getIdfa() {
        return cidfa;
    }

    public static String getVersion() {
        return "0.0.2";
    }

}
