/*
 * Builds, signs and posts the JSON requests behind every auth action, then turns the plain-text
 * reply into a YFUser. That user is saved as the current user before the caller hears of it. Both
 * auth and noticeUserAlive build the body with createRequest and sign it with SHA-1 over the body,
 * a random nonce, a millisecond timestamp and SECRET. The nonce, timestamp and signature travel as
 * headers. All results come back through the HttpUtils callback, never as return values.
 */
package com.zenratra.auth.data;

import android.text.TextUtils;

import com.common.utils.DLog;
import com.common.utils.http.Callback;
import com.common.utils.http.HttpUtils;
import com.common.utils.http.Request;
import com.common.utils.http.Response;
import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.STYPE;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    private static final String HOST = System.getProperty("zenratra.auth.host", "http://192.168.1.10:21212/auth");

    private static final String SECRET = "YOUR_AUTH_SIGN_SECRET";

    /**
     * These codes are sent as the "action" field, and createRequest chooses which extra fields to
     * include by these values.
     */
    public static final int ACTION_LOGIN = 10;
    public static final int ACTION_LOGIN_NO_IDFA = 11;
    public static final int ACTION_BIND_XXX = 20;
    public static final int ACTION_QUERY_BY_XXX = 21;
    public static final int ACTION_CHECK_AUTH = 30;
    public static final int ACTION_NOTICE_ALIVE = 50;

    /**
     * On success the built user is always saved before onSuccess, which the two-step bind flows
     * rely on. Failure codes are 400 when the post fails, 406 when the server rejects a check or
     * finds no bound user, and 401 when reading the reply throws.
     */
    public static void auth(final int action, final String idfa, final String userid, final String check_userid,
                            STYPE stype, final String saccount, final String bundleid, final AuthCallBack callBack) {

        String sTypeName = "";

        if (stype != null) {
            sTypeName = stype.getName();
        }

        final String requestContent = createRequest(action, idfa, userid, check_userid, sTypeName, saccount, bundleid);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] auth requestContet=> " + requestContent);
        }
        String uuid = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());

        // The signature is computed over the exact string that is posted, so any change to the
        // body after this line leaves X-User-SN describing different content.
        String content = requestContent + uuid + ts + SECRET;
        String sign = SignTools.getSHA1(content);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] auth uuid=> " + uuid + "; ts=> " + ts + "; sign=> " + sign);
        }

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("X-User-Nonce", uuid);
        headerParams.put("X-User-TS", ts);
        headerParams.put("X-User-SN", sign);
        headerParams.put("X-User-Ver", "1.0");

        HttpUtils.post(HOST, headerParams, requestContent, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_YFAuth] auth onFailure=> " + e.getLocalizedMessage());
                }
                if (callBack != null) {
                    callBack.onFailed(400, e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseContent = new String(response.responseContent, "utf-8");
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] auth responseContent=> " + responseContent);
                    }
                    YFUser user = new YFUser();
                    // Reply handling depends on the action. A check succeeds only on the literal
                    // "1" and keeps the checked id. A query takes the reply as the found user id.
                    // A login or bind takes a non-empty reply as the new id and otherwise keeps
                    // the id that was sent.
                    if (action == ACTION_CHECK_AUTH) {
                        if (!"1".equals(responseContent)) {
                            if (callBack != null) {
                                callBack.onFailed(406, "checkLogin is failed, the userid is illegal!");
                            }
                            return;
                        }
                        user.setUserid(check_userid);
                    } else if (action == ACTION_QUERY_BY_XXX) {
                        if (TextUtils.isEmpty(responseContent)) {
                            if (callBack != null) {
                                callBack.onFailed(406, "query is failed, No user has been bound!");
                            }
                            return;
                        }
                        user.setUserid(responseContent);
                    } else {
                        if (TextUtils.isEmpty(responseContent))
                            user.setUserid(userid);
                        else
                            user.setUserid(responseContent);
                    }

                    // These fields come from the request arguments, not from the reply, so a bind
                    // stores the social type and account it just sent.
                    user.setIdfa(idfa);
                    user.setStype(stype);
                    user.setSaccount(saccount);
                    user.setBundleid(bundleid);
                    user.setLastAliveTime();

                    CacheHelper.saveCurrentUser(user);

                    if (callBack != null) {
                        callBack.onSuccess(user);
                    }

                } catch (Exception e) {
                    DLog.e(e);
                    if (callBack != null) {
                        callBack.onFailed(401, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * Every body carries action, idfa, bundleid and platform "1". Binds and alive notices add
     * userid, stype and saccount, checks add check_userid, and queries add stype and saccount.
     * Example: a check for "u1" becomes action "30", idfa, bundleid, platform and check_userid
     * "u1". On a JSONException the empty string is returned, and auth still posts it.
     */
    private static String createRequest(int action, String idfa, String userid, String check_userid,
                                        String stype, String saccount, String bundleid) {
        try {
            JSONObject requestJO = new JSONObject();
            requestJO.put("action", String.valueOf(action));
            requestJO.put("idfa", idfa);
            requestJO.put("bundleid", bundleid);
            requestJO.put("platform", "1");
            if (action == ACTION_BIND_XXX || action == ACTION_NOTICE_ALIVE) {
                requestJO.put("userid", userid);
                requestJO.put("stype", stype);
                requestJO.put("saccount", saccount);
            }

            if (action == ACTION_CHECK_AUTH) {
                requestJO.put("check_userid", check_userid);
            }

            if (action == ACTION_QUERY_BY_XXX) {
                requestJO.put("stype", stype);
                requestJO.put("saccount", saccount);
            }
            return requestJO.toString();
        } catch (JSONException e) {
            DLog.e(e);
        }

        return "";
    }

    /**
     * Sends an alive notice for the cached user at most once per ten days, measured from its saved
     * lastAliveTime. It uses the stored idfa, bundle id and social account rather than the current
     * values. Any server reply, whatever its content, refreshes lastAliveTime and saves the user.
     * A failed post leaves the time unchanged, so the next call tries again.
     */
    public static void noticeUserAlive() {

        final YFUser user = CacheHelper.getCurrentUser();

        if (user == null || TextUtils.isEmpty(user.getUserid()) || !user.needUpdateAliveTime()) {
            if (DLog.isDebug()) {
                DLog.d("[YiFans_YFAuth] noticeUserAlive, not need notice rmote to update!");
            }
            return;
        }

        final int action = ACTION_NOTICE_ALIVE;
        final String idfa = user.getIdfa(), bundleid = user.getBundleid();
        final String userid = user.getUserid();
        String check_userid = "";

        String stype = "";
        if (user.getStype() != null) {
            stype = user.getStype().getName();
        }
        String saccount = user.getSaccount();

        final String requestContent = createRequest(action, idfa, userid, check_userid, stype, saccount, bundleid);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] noticeUserAlive requestContet=> " + requestContent);
        }
        String uuid = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());

        String content = requestContent + uuid + ts + SECRET;
        String sign = SignTools.getSHA1(content);
        if (DLog.isDebug()) {
            DLog.d("[YiFans_YFAuth] noticeUserAlive uuid=> " + uuid + "; ts=> " + ts + "; sign=> " + sign);
        }

        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("X-User-Nonce", uuid);
        headerParams.put("X-User-TS", ts);
        headerParams.put("X-User-SN", sign);
        headerParams.put("X-User-Ver", "1.0");
        HttpUtils.post(HOST, headerParams, requestContent, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (DLog.isDebug()) {
                    DLog.d("[YiFans_YFAuth] noticeUserAlive onFailure=> " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String responseContent = new String(response.responseContent, "utf-8");
                    if (DLog.isDebug()) {
                        DLog.d("[YiFans_YFAuth] noticeUserAlive responseContent=> " + responseContent);
                    }
                    if (user != null) {
                        user.setLastAliveTime();
                        CacheHelper.saveCurrentUser(user);
                    }
                } catch (Exception e) {
                    DLog.e(e);
                }
            }
        });
    }

    private static String getUrlConfig(int action, String idfa, String old_idfa, String userid, String old_userid,
                                       String stype, String saccount, String bundleid) {
        StringBuilder urlBuilder = new StringBuilder(HOST + "?action=" + action + "&idfa=" + idfa + "&bundleid=" + bundleid + "&platform=1");

        if (action == ACTION_BIND_XXX) {
            urlBuilder.append("&userid=" + userid);
            urlBuilder.append("&stype=" + stype);
            urlBuilder.append("&saccount=" + saccount);
        }
        return urlBuilder.toString();
    }

    private static String getSign(int action, String idfa, String uuid, String userid,
                                  String requestTS, String stype, String saccount, String bundleid) {
        String platform = "1";
        String content = action + bundleid + idfa + uuid + platform + saccount + stype + requestTS + userid + SECRET;
        return SignTools.getSHA1(content);
    }
}
