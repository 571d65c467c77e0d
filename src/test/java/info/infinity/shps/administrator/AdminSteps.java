package info.infinity.shps.administrator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import fcm.FcmEndpoint;
import info.infinity.shps.R;
import info.infinity.shps.image_picker.PickerActivity;
import info.infinity.shps.login_module.AdminLogin;
import info.infinity.shps.login_module.LoginAs;
import info.infinity.shps.models.Student;
import info.infinity.shps.models.Teacher;

import static info.infinity.shps.SchoolFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the admin area's tests share: signing in as the administrator, the grid, dialogs, the
 * gallery and camera answers, lists and the FCM stand-in.
 */
public final class AdminSteps {

    private AdminSteps() {
    }

    /** From the launcher through AdminLogin and the admin-password dialog to the grid. */
    public static AdministratorModule signIn() {
        // Creates the account, then signs out, so AdminLogin has to sign in through its form.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("head@shps.example", "secret12");
        idle();
        FirebaseAuth.getInstance().signOut();
        Context app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent, as when the app is opened from the home screen.
        LoginAs loginAs = start(LoginAs.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        click(loginAs, R.id.layoutSignUpStudent);
        // Lets LoginAs's delayed start of AdminLogin run.
        pass(100);
        AdminLogin login = next(loginAs, AdminLogin.class);
        type(login, R.id.etSignUpEmail, "head@shps.example");
        type(login, R.id.etSignUpPassword, "secret12");
        click(login, R.id.btnSignUp);
        // Needs seedSchool first; otherwise the password is null.
        input(adminPassword());
        press("OK");
        // Lets the delayed move to the grid run.
        pass(300);
        return next(login, AdministratorModule.class);
    }

    /** The grid of an administrator who signed in before (the flag LoginAs checks). */
    public static AdministratorModule grid() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isAdminLoggedIn", true).commit();
        return start(AdministratorModule.class);
    }

    public static <T extends Activity> T cell(AdministratorModule grid, int position, Class<T> screen) {
        ((GridView) grid.findViewById(R.id.grid_view)).performItemClick(null, position, position);
        return next(grid, screen);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    public static CharSequence error(Activity screen, int id) {
        View field = screen.findViewById(id);
        // Some fields carry their error on a TextInputLayout, others on the text view itself.
        return field instanceof TextInputLayout ? ((TextInputLayout) field).getError() : ((TextView) field).getError();
    }

    /** The value at a path under the school. */
    public static Object value(String path) {
        return read(SCHOOL + path).getValue();
    }

    /** The first child at a path under the school. */
    public static DataSnapshot first(String path) {
        // Throws if the path has no children.
        return read(SCHOOL + path).getChildren().iterator().next();
    }

    /** Some children of a record joined by "|", to compare it in one line. */
    public static String fields(DataSnapshot record, String... keys) {
        StringJoiner joined = new StringJoiner("|");
        for (String key : keys) {
            // A missing child comes out as "null".
            joined.add(String.valueOf(record.child(key).getValue()));
        }
        return joined.toString();
    }

    /** True when the download URL names a file the storage stand-in holds. */
    public static boolean stored(Object url) {
        // Works only for file URLs, whose path is a local file.
        return new File(Uri.parse((String) url).getPath()).isFile();
    }

    /** Types into the first text field of the dialog on top. */
    public static void input(String text) {
        ((EditText) find(top(), EditText.class, null)).setText(text);
    }

    /** Presses the button of the dialog on top that shows this text. */
    public static void press(String text) {
        find(top(), TextView.class, text).performClick();
        idle();
    }

    /** Picks row n of a list in the dialog on top, e.g. a bottom sheet's camera or gallery. */
    public static void choose(int n) {
        AdapterView<?> list = (AdapterView<?>) find(top(), AdapterView.class, null);
        // Passes the adapter's id, as a real tap would.
        list.performItemClick(null, n, list.getAdapter().getItemId(n));
        idle();
    }

    public static View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing; a dismissed one fails here.
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    static View find(View view, Class<?> type, String text) {
        // Depth-first, and the first visible match wins. Text is compared ignoring case, so
        // "Delete" finds "DELETE". A non-null text needs a TextView type.
        if (type.isInstance(view) && view.isShown() && (text == null
                || text.equalsIgnoreCase(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the gallery that PickerBuilder opened from this screen with a new picture. */
    public static void pick(Activity screen) {
        // PickerBuilder opens PickerActivity, which then asks for the picture with its own result
        // request.
        PickerActivity picker = next(screen, PickerActivity.class);
        answer(picker, picture());
    }

    /** Answers the activity this screen started for a result (gallery, camera) with the Uri. */
    public static void answer(Activity screen, Uri uri) {
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Returns RESULT_OK with the Uri as data, as a gallery or camera would.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /** A small JPEG in the app's cache, as a gallery would offer it. */
    public static Uri picture() {
        // nanoTime makes each picture a new file, so uploads never share one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The colour that showsPicture looks for.
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the colour comes back a little shifted.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /** Whether the view shows a picture that picture() made (its colour) rather than a placeholder. */
    public static boolean showsPicture(ImageView view) {
        Drawable shown = view.getDrawable();
        if (shown instanceof TransitionDrawable) {   // Glide's cross-fade from the placeholder
            // Layer 1 is the loaded image; layer 0 is the placeholder.
            shown = ((TransitionDrawable) shown).getDrawable(1).getCurrent();
        }
        if (!(shown instanceof GlideBitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
        int colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Sum of the channel differences from 0x3366cc. Below 24 allows for the JPEG shift.
        return Math.abs(Color.red(colour) - 0x33) + Math.abs(Color.green(colour) - 0x66) + Math.abs(Color.blue(colour) - 0xcc) < 24;
    }

    /** Runs the main looper until the condition holds: uploads finish on the stand-in's thread. */
    public static void waitFor(BooleanSupplier done) {
        // Up to 50 idle rounds of about 400 ms each, so roughly 20 s.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Row n of a list after the screen is laid out as on a phone. */
    public static View row(RecyclerView list, int position) {
        View root = list.getRootView();
        // Lays out a 720×1280 screen. Without a layout the RecyclerView holds no view holders and
        // no row is found.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The FCM stand-in on the port of fcm_send_url; a developer's ./run may hold it a while. */
    public static FcmEndpoint fcm() throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                // The port must match fcm_send_url.
                return FcmEndpoint.start(8765);
            } catch (IllegalStateException busy) {
                // Retries once a second, giving up after about three minutes.
                if (i == 180) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** The first message with this title, waiting for the sender's thread. */
    public static FcmEndpoint.Message message(FcmEndpoint fcm, String title) {
        // Up to 100 idle rounds for the sender's thread to deliver.
        for (int i = 0; i < 100; i++) {
            for (FcmEndpoint.Message message : fcm.received()) {
                if (title.equals(message.title)) {
                    return message;
                }
            }
            idle();
        }
        throw new AssertionError("no push titled " + title + " in " + fcm.received());
    }

    public static Student student(String name, String roll, String std) {
        // No photo: picUrl is null.
        return new Student(name, roll, "", std, "", "Raj Verma", "", "", "9876543210", "Mina Verma", "", "", "",
                "", null, "", "English", "A");
    }

    /** A teacher as AdminEditTeacherProfile saves one. */
    public static void teacher(String id, String name) {
        Teacher teacher = new Teacher(null, name, id, "TGT", "B.Ed.", "4", "8th", "9876500000", "t@shps.example", "Bhopal");
        // Written both under the teacher's own node and in AllTeachersInfo, the two places the
        // screens read.
        write(SCHOOL + "/Teachers/" + id + "/TeacherInfo", teacher);
        write(SCHOOL + "/AllTeachersInfo/" + id, teacher);
    }
}
