// Stand-in for the Facebook SDK's AccessToken (com.facebook): this app has no Facebook sign-in. Not Facebook's code.
package com.facebook;

/** No Facebook sign-in exists in this app, so there is never a current token. */
public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
