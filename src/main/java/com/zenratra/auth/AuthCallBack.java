/*
 * Delivers the asynchronous outcome of each auth call: a user, or an error code with a message.
 */
package com.zenratra.auth;

import com.zenratra.auth.data.YFUser;

public interface AuthCallBack {
    void onSuccess(YFUser user);
    void onFailed(int code, String msg);
}
