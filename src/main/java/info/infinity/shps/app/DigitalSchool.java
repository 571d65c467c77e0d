package info.infinity.shps.app;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The application class. Keeps the instance so helpers such as ToastUtility can reach the
 * application context without one at hand.
 */
public class DigitalSchool extends Application {

    private static DigitalSchool instance;

    public static synchronized DigitalSchool getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Firebase starts, so getInstance returns null only before this method has run.
        instance = this;
        FirebaseApp.initializeApp(this);
    }
}
