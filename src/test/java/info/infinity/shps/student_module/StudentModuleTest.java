/*
 * Robolectric tests for the student's screens: profile, fees with their receipt history, chat,
 * principal's desk, contact page, school chooser and faculty profile. Most tests first set up
 * state with signIn() (a student session) or seedSchool() (school data). They then start a screen
 * and compare its views, toasts, started intents or database nodes with what was written. Static
 * helpers read text, poll for work loaded off the main thread, find the row on top of the screen,
 * and unwrap chooser intents. Two tests swap the default uncaught-exception handler or sleep the
 * test thread, to catch work that outlives a destroyed fee history screen.
 */
package info.infinity.shps.student_module;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import info.infinity.shps.MainActivity;
import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.models.BaseFee;
import info.infinity.shps.models.ChatMessage;
import info.infinity.shps.models.FeeHistory;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.student_module.faculties.ViewFacultyProfile;
import info.infinity.shps.student_module.fee_history.StudentFeeHistory;

import static info.infinity.shps.MainActivityTest.signIn;
import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.next;
import static info.infinity.shps.SchoolFixture.pass;
import static info.infinity.shps.SchoolFixture.read;
import static info.infinity.shps.SchoolFixture.start;
import static info.infinity.shps.SchoolFixture.type;
import static info.infinity.shps.SchoolFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student's screens of issue 9 (homework is in its own package's test), each reached with the
 * session the student login saves.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentModuleTest {

    /**
     * Casts the view to TextView, so the id must belong to one; the text is returned as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles until the condition holds; for screens that load from an AsyncTask's thread. */
    static void waitFor(BooleanSupplier condition) {
        // At most 30 idle rounds, stopping early once the condition holds; if it is still false
        // after 30, the assert fails the test.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The row of a recycler view that the user sees on top. */
    static View topRow(RecyclerView list) {
        // Needs at least one laid-out child. The child with the smallest top edge wins, and on a
        // tie the earlier child is kept, because the check is a strict <.
        View top = list.getChildAt(0);
        for (int i = 1; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() < top.getTop()) {
                top = list.getChildAt(i);
            }
        }
        return top;
    }

    /**
     * Takes the next started activity, requires it to be a chooser, and returns the intent wrapped
     * in its EXTRA_INTENT.
     */
    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void profileShowsTheRecordAndKeepsNameRollAndPicture() {
        signIn();
        StudentProfile profile = start(StudentProfile.class);

        assertEquals("Asha Verma", text(profile, R.id.user_profile_name));
        assertEquals("R101", text(profile, R.id.roll_no));
        assertEquals("Fifth - A", text(profile, R.id.std));
        assertEquals("+91-9876543210", text(profile, R.id.father_contact));
        assertEquals("Email not available", text(profile, R.id.mother_email));
        assertEquals("P101", text(profile, R.id.payment_id));
        // The profile also saves name, roll number and picture URL in the default preferences
        // under sName, sRollNumber and sPicUrl.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(profile);
        assertEquals("Asha Verma", prefs.getString("sName", null));
        assertEquals("R101", prefs.getString("sRollNumber", null));
        assertEquals("file:///photo.jpg", prefs.getString("sPicUrl", null));
    }

    @Test
    public void feesShowBaseFeeAndNoticeAndTheHistoryListsTheNewestReceiptsFirst() {
        signIn();
        write(SCHOOL + "/Students/R101/BaseFee", new BaseFee("12000", "5000", "7000"));
        write(SCHOOL + "/AppConfiguration/FeeRelated/feeNotice", "Dear parents, Please pay your dues.");
        // receipts as AddPayment pushes them, oldest first; the recent list keeps the latest 20
        for (int i = 0; i <= 20; i++) {
            FirebaseDatabase.getInstance().getReference(SCHOOL + "/Students/R101/FeeHistory").push().setValue(
                    new FeeHistory("P101", "R101", "IN-" + i, "2017/06/04", "Term - I", "250", "Self", "Ravi Verma",
                            1500000000000L + i * 60000L));
        }
        idle();

        ViewPayments payments = start(ViewPayments.class);
        pass(2500);
        assertEquals("12000", text(payments, R.id.base_payment_total));
        assertEquals("5000", text(payments, R.id.base_payment_paid));
        assertEquals("7000", text(payments, R.id.base_payment_due));
        assertEquals("Dear parents, Please pay your dues.", text(payments, R.id.base_payment_notice));
        // With a BaseFee present, the "oops" image stays hidden and no toast appears.
        assertEquals(View.GONE, payments.findViewById(R.id.iv_oops).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        payments.findViewById(R.id.ll_payment_history).performClick();
        // The payment-history row opens StudentFeeHistory.
        StudentFeeHistory history = next(payments, StudentFeeHistory.class);
        final RecyclerView list = history.findViewById(R.id.messages_list);
        // The history loads off the main thread, so the test polls until all 20 items are in the
        // adapter and at least one row is laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0);
        pass(100);
        // Adapter item 0 is IN-1, the oldest receipt kept, while the row on top shows IN-20: the
        // list is shown in reverse of adapter order.
        assertEquals("IN-1", ((FeeHistory) ((FirebaseRecyclerAdapter) list.getAdapter()).getItem(0)).getIvNo());
        assertEquals("IN-20", ((TextView) topRow(list).findViewById(R.id.item_model_invoice_no)).getText().toString());
    }

    /** The fee history of a signed-in student, its progress animation just started. */
    private static ActivityController<StudentFeeHistory> feeHistoryAnimating() {
        // setup() runs the screen through its start; idling only the main looper then starts the
        // progress animation without waiting for it to finish.
        signIn();
        ActivityController<StudentFeeHistory> history = Robolectric.buildActivity(StudentFeeHistory.class).setup();
        ShadowLooper.idleMainLooper();
        return history;
    }

    @Test
    public void leavingFeeHistoryDuringTheAnimationDoesNotCrashItsThread() throws InterruptedException {
        final List<Throwable> crashes = new ArrayList<>();
        // The previous handler is kept and restored in finally, so later tests are not affected by
        // the swap.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            feeHistoryAnimating().pause().stop().destroy();
            // 1.5 s of real time lets the background work run past the destroy before the main
            // looper is idled.
            Thread.sleep(1500);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // "[]" means the handler collected no throwable.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void feeHistoryLeftAsTheAnimationEndsLoadsNoList() throws InterruptedException {
        ActivityController<StudentFeeHistory> history = feeHistoryAnimating();
        RecyclerView list = history.get().findViewById(R.id.messages_list);
        // the animation ends while its result still waits on the main thread
        Thread.sleep(2000);
        history.pause().stop().destroy();
        idle();
        // A null adapter shows that the result delivered after the destroy was not applied to the
        // list.
        assertNull(list.getAdapter());
    }

    @Test
    public void chatShowsTheSharedRoomAndPostsUnderTheStudentsName() {
        signIn();
        // One teacher message is put in the room first, so the list must show it together with the
        // student's own message.
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/ChatRoom").push()
                .setValue(new ChatMessage("Guest Teacher", "Teacher", "file:///t.jpg", "PTM on Saturday", ServerValue.TIMESTAMP));
        StudentChat chat = start(StudentChat.class);
        type(chat, R.id.input, "Which hall?");
        chat.findViewById(R.id.fab).performClick();
        idle();

        assertEquals(2, ((ListView) chat.findViewById(R.id.list_of_messages)).getAdapter().getCount());
        DataSnapshot posted = null;
        // Push keys sort by creation time, so the last child read is the message the student just
        // sent.
        for (DataSnapshot message : read(SCHOOL + "/ChatRoom").getChildren()) {
            posted = message;
        }
        ChatMessage message = posted.getValue(ChatMessage.class);
        // The message is filed under the signed-in student's name with destination "Student";
        // after sending, the input field is cleared.
        assertEquals("Asha Verma", message.getUser());
        assertEquals("Student", message.getDestination());
        assertEquals("Which hall?", message.getMsg());
        assertEquals("", text(chat, R.id.input));
    }

    @Test
    public void principalsDeskShowsTheMessageAndMailsThePrincipal() {
        SchoolFixture.seedSchool();
        PrincipalDesk desk = start(PrincipalDesk.class);

        assertEquals("Message is coming soon....", text(desk, R.id.tv_from_principles));
        // The collapsing toolbar title carries the principal's name from the seeded school.
        assertEquals("R. Sharma", ((CollapsingToolbarLayout) desk.findViewById(R.id.main_collapsing)).getTitle().toString());
        desk.findViewById(R.id.principal_fab).performClick();
        // The mail button opens a chooser wrapping a SENDTO intent; the address is the
        // scheme-specific part of its data.
        Intent mail = chosen(desk);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("principal@shps.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void contactUsShowsTheSchoolAndMailsAndCalls() {
        SchoolFixture.seedSchool();
        ContactUs contact = start(ContactUs.class);

        assertEquals("Shayamla Heaven Public School", text(contact, R.id.school_name));
        assertEquals("Learn and grow", text(contact, R.id.school_slogan));
        assertEquals("+91-9876500001", text(contact, R.id.call_1));
        // The second call row is hidden in this seeded school.
        assertEquals(View.GONE, contact.findViewById(R.id.call_2).getVisibility());
        contact.findViewById(R.id.contact_us_email_id).performClick();
        assertEquals("office@shps.example", chosen(contact).getData().getSchemeSpecificPart());

        // The CALL_PHONE permission is granted first, so the tap starts ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.call_1).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI carries 9876500001, without the +91- prefix that the call row shows.
        assertEquals("tel:9876500001", call.getData().toString());
    }

    @Test
    public void schoolChooserRefusesAWrongCodeAndTheRightOneLeadsHome() {
        SchoolFixture.seedSchool();
        // The right code is read back from the seeded configuration, not written into the test.
        String code = read(SCHOOL + "/AppConfiguration/StudentSchoolCode/code").getValue(String.class);
        StudentSchoolChooser chooser = start(StudentSchoolChooser.class);
        assertEquals("Shayamla Heaven Public School", ((Spinner) chooser.findViewById(R.id.spinnerSchool)).getSelectedItem());

        enterCode(chooser, "WRONG123");
        assertEquals("Wrong code! Try again or contact to school.", ShadowToast.getTextOfLatestToast());
        // A wrong code gives a toast and starts nothing.
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // The lower-cased form of the right code is accepted.
        enterCode(chooser, code.toLowerCase());
        // The chooser finishes after a correct code, and the test polls for that before picking up
        // MainActivity.
        waitFor(chooser::isFinishing);
        next(chooser, MainActivity.class);
        // The school name is saved without spaces under SCHOOL_NAME.
        assertEquals("ShayamlaHeavenPublicSchool",
                PreferenceManager.getDefaultSharedPreferences(chooser).getString("SCHOOL_NAME", null));
    }

    /**
     * Tapping "let's go" opens a MaterialDialog, whose input gets the code before its positive
     * button is pressed; idling after each step lets the dialog appear and then lets the check
     * run.
     */
    private static void enterCode(StudentSchoolChooser chooser, String code) {
        chooser.findViewById(R.id.tvLetsGo).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(code);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void facultyProfileShowsTheTeacherOfTheEmployeeId() {
        // The Teacher record is written under its employee ID, and the profile finds it through
        // the EMPID extra.
        write(SCHOOL + "/Teachers/EMP007/TeacherInfo", new Teacher("file:///t.jpg", "Kavita Rao", "EMP007", "Teacher",
                "M. Sc.", "6", "5th A", "9876500003", "kavita@example.com", "Hill Road"));
        ViewFacultyProfile profile = start(ViewFacultyProfile.class, new Intent().putExtra("EMPID", "EMP007"));

        assertEquals("Kavita Rao", text(profile, R.id.tvProfileName));
        // Experience "6" is shown as "6 years", and education combines "M. Sc." and "Teacher" as
        // "M. Sc., Teacher".
        assertEquals("6 years", text(profile, R.id.tvExperience));
        assertEquals("5th A", text(profile, R.id.tvClassTeacher));
        assertEquals("M. Sc., Teacher", text(profile, R.id.tvEducation));
        profile.findViewById(R.id.tvEmail).performClick();
        assertEquals("kavita@example.com", chosen(profile).getData().getSchemeSpecificPart());
    }

    @Test
    public void missingRecordsAreReportedInsteadOfShown() {
        // no student logged in: the profile and the fees ask to configure the roll number
        StudentProfile profile = start(StudentProfile.class);
        // Without a session the profile finishes at once and asks for the roll number to be
        // configured.
        assertTrue(profile.isFinishing());
        assertEquals(profile.getString(R.string.configure_ur_roll_no), ShadowToast.getTextOfLatestToast());
        assertTrue(start(ViewPayments.class).isFinishing());

        // a student without a BaseFee sees the "oops" image and the explanation
        signIn();
        // The BaseFee written by signIn is removed, so the fee screen has a student but no fee
        // record.
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/Students/R101/BaseFee").removeValue();
        idle();
        ViewPayments payments = start(ViewPayments.class);
        assertEquals(View.VISIBLE, payments.findViewById(R.id.iv_oops).getVisibility());
        assertEquals(View.VISIBLE, payments.findViewById(R.id.tv_payment_empty_data).getVisibility());

        // an unknown employee ID, and a school without contacts
        ViewFacultyProfile faculty = start(ViewFacultyProfile.class, new Intent().putExtra("EMPID", "EMP404"));
        // An employee ID with no record gives a toast and hides the image area.
        assertEquals(faculty.getString(R.string.configure_ur_emp_id), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, faculty.findViewById(R.id.rl_image_view).getVisibility());
        // With no seeded school, ContactUs finishes and toasts that the school information is not
        // available.
        assertTrue(start(ContactUs.class).isFinishing());
        assertEquals(faculty.getString(R.string.school_info_na), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedChatNoLongerFollowsTheRoom() {
        signIn();
        ActivityController<StudentChat> chat = Robolectric.buildActivity(StudentChat.class).setup();
        idle();
        // The adapter is kept from before the destroy so its count can be read afterwards.
        ListAdapter messages = ((ListView) chat.get().findViewById(R.id.list_of_messages)).getAdapter();
        chat.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/ChatRoom").push()
                .setValue(new ChatMessage("Guest Teacher", "Teacher", "file:///t.jpg", "PTM on Saturday", ServerValue.TIMESTAMP));
        idle();
        // A message pushed after the destroy does not reach the old adapter, which stays at 0.
        assertEquals(0, messages.getCount());
    }

    @Test
    public void chatRefusesEmptyAndBlockedMessages() {
        signIn();
        StudentChat chat = start(StudentChat.class);
        // Sending with an empty input only gives the enter-message toast.
        chat.findViewById(R.id.fab).performClick();
        assertEquals(chat.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());
        type(chat, R.id.input, "no `code` here");
        chat.findViewById(R.id.fab).performClick();
        idle();
        // This backticked text is refused with a toast, and ChatRoom is never created.
        assertEquals("Please use appropriate words", ShadowToast.getTextOfLatestToast());
        assertFalse(read(SCHOOL + "/ChatRoom").exists());
    }
}
