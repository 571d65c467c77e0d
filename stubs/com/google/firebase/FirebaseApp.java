// Stand-in for FirebaseApp (com.google.firebase): the process's default app, holding the application
// context that the Firebase stand-ins are built for. Not Google's code.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp current;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Makes a new default app for this context. Database and Auth rebuild their state for it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        // Replaces any earlier default app; Firebase throws if a default already exists.
        current = new FirebaseApp(app != null ? app : context);
        return current;
    }

    public static synchronized FirebaseApp getInstance() {
        if (current == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return current;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
