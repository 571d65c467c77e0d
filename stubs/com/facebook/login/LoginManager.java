// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): this app has no Facebook sign-in. Not Facebook's code.
package com.facebook.login;

/** Nobody is ever signed in to Facebook here, so logging out has nothing to clear. */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
