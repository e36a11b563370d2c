// Stand-in for the Weibo SDK (the Weibo app cannot be had): the token a Weibo sign-in returns,
// read from the result bundle's "access_token", "uid" and "expires_in" (seconds from now).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String mToken = "";
    private String mUid = "";
    private long mExpiresTime = 0;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        // A null bundle gives an empty token that is never valid here; the Weibo SDK returns null
        // for it.
        if (values != null) {
            token.mToken = values.getString("access_token", "");
            token.mUid = values.getString("uid", "");
            try {
                long seconds = Long.parseLong(values.getString("expires_in", "0"));
                if (seconds > 0) {
                    token.mExpiresTime = System.currentTimeMillis() + seconds * 1000;
                }
            } catch (NumberFormatException e) {
                // no expiry: the session is not valid
            }
        }
        return token;
    }

    /**
     * A token that is present and not expired.
     */
    public boolean isSessionValid() {
        return mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }
}
