package info.infinity.shps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import info.infinity.shps.data_for_developer.AddNewSchool;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: seeding the school as the developer does, following the app from
 * screen to screen, and reading the database stand-in.
 */
public final class SchoolFixture {

    /**
     * The name seedSchool types with non-letters removed. Every path built from SCHOOL breaks if
     * the two drift apart.
     */
    public static final String SCHOOL = "SHPS/ShayamlaHeavenPublicSchool";

    private SchoolFixture() {
    }

    /** Runs the main looper (and what background threads post to it) until it is quiet. */
    public static void idle() {
        // Twenty rounds of 20 ms, about 400 ms in all. This gives background threads time to post
        // their callbacks, which a single idle would miss.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what was posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper, e.g. for a splash's postDelayed. */
    public static void pass(long millis) {
        // Moves the looper clock so delayed runnables run, then idles for the work they start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent());
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the screen through create, start and resume, as when it opens on a phone.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    /** Brings up the next screen that the given one started, as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Each call takes the intent off the queue, so the next call sees the next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " was not started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Starts the screen with the very intent, so its extras arrive.
        return start(expected, intent);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The node at the path, read through the database stand-in's public API. */
    public static DataSnapshot read(String path) {
        // A one-element array, so the anonymous listener can hand the snapshot back.
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The callback comes on the main looper. result[0] stays null if it is cancelled or never
        // delivered.
        idle();
        return result[0];
    }

    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** Seeds Shayamla Heaven Public School through AddNewSchool's form and add action. */
    public static void seedSchool() {
        AddNewSchool addNewSchool = start(AddNewSchool.class);
        type(addNewSchool, R.id.etSchoolName, "Shayamla Heaven Public School");
        type(addNewSchool, R.id.etSchoolSlogan, "Learn and grow");
        type(addNewSchool, R.id.etSchoolEmail, "office@shps.example");
        type(addNewSchool, R.id.etSchoolContact1, "9876500001");
        type(addNewSchool, R.id.etPrincipalName, "R. Sharma");
        type(addNewSchool, R.id.etPrincipalEmail, "principal@shps.example");
        type(addNewSchool, R.id.etPrincipalContact, "9876500002");
        type(addNewSchool, R.id.etVideoService, "YES");
        // The form is submitted through its menu item, not a button.
        shadowOf(addNewSchool).clickMenuItem(R.id.ic_action_add_new_school);
        idle();
    }

    /** One of the admin passwords AddNewSchool generated. */
    public static String adminPassword() {
        // Holds a value only after seedSchool has run.
        return read(SCHOOL + "/AppConfiguration/AdministratorPasswords/password1").getValue(String.class);
    }
}
