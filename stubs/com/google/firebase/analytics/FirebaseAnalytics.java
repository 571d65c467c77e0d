// Stand-in for Google Analytics for Firebase (com.google.firebase.analytics): an instance that records nothing. Not Google's code.
package com.google.firebase.analytics;

import android.content.Context;

/** The app only keeps the instance in a field; no event is ever logged, so this holds no state. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) throw new NullPointerException("context");
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }
}
