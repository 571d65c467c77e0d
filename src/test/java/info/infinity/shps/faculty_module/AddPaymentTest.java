/*
 * Robolectric tests of AddPayment covering the scholar-number lookup, a part payment, the receipt,
 * fee update and device push it produces, and the fee-notice menu. They also check refused amounts
 * and payers, and payments for another configured school. Before each test one student is seeded
 * with a 12000 fee, nothing paid, and a device token. The find helper drives the scholar-number
 * dialog and pay types an amount and presses the pay button; confirmation is pressed separately.
 */
package info.infinity.shps.faculty_module;

import android.app.DatePickerDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import fcm.FcmEndpoint;
import info.infinity.shps.R;
import info.infinity.shps.models.BaseFee;

import static info.infinity.shps.SchoolFixture.*;
import static info.infinity.shps.administrator.AdminSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, job 7: the grid's payment cell. */
@RunWith(RobolectricTestRunner.class)
public class AddPaymentTest {

    private static final String ASHA = "/Students/SHPS101";

    @Before
    public void enrolledStudentWithHerDevice() {
        write(SCHOOL + ASHA + "/StudentsInfo", student("Asha Verma", "SHPS101", "Fifth"));
        write(SCHOOL + ASHA + "/BaseFee", new BaseFee("12000", "0", "12000"));
        write(SCHOOL + ASHA + "/FCM/token", "device-token-101");
    }

    @Test
    public void payingStoresAReceiptUpdatesTheFeeAndNotifiesTheStudentsDevice() throws Exception {
        FcmEndpoint fcm = fcm();
        try {
            AddPayment screen = start(AddPayment.class);
            click(screen, R.id.invoice_date);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // The invoice date picker opens on the current year.
            assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.getDatePicker().getYear());
            date.dismiss();
            find(screen, "SHPS101");
            assertEquals("Asha Verma", text(screen, R.id.student_name));
            assertEquals("\u20b9 12000 /-", text(screen, R.id.due_fee));
            ((Spinner) screen.findViewById(R.id.paying_for_term)).setSelection(1);
            ((Spinner) screen.findViewById(R.id.paying_by)).setSelection(2);
            idle();
            assertEquals("Mina Verma", text(screen, R.id.payer_name));
            pay(screen, "5000");
            // The confirmation shows the new due amount: 12000 due minus 5000 paid gives 7000.
            assertEquals("Now due fee will be \u20b9 7000 /- after paying \u20b9 5000 /-. Add more amount?",
                    ((TextView) top().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
            press("Update");
            // The fee write is asynchronous, so the test waits for paidFee before checking the
            // rest.
            waitFor(() -> "5000".equals(value(ASHA + "/BaseFee/paidFee")));

            assertEquals("7000", value(ASHA + "/BaseFee/dueFee"));
            // The receipt repeats the invoice number shown on screen, and term position 1 is
            // stored as "Term - II".
            assertEquals(text(screen, R.id.invoice_no) + "|5000|Mother|Mina Verma|Term - II",
                    fields(first(ASHA + "/FeeHistory"), "ivNo", "pAmt", "pBy", "pName", "pfTerm"));
            FcmEndpoint.Message push = message(fcm, "Fee Updated");
            // The fee push goes to the student's device token, not to a topic.
            assertEquals("device-token-101", push.to);
            assertTrue(push.body.contains("5000"));

            shadowOf(screen).clickMenuItem(R.id.action_update_fee_notice);
            input("Second term fee is due by 15 July");
            press("Update");
            // The notice is stored under AppConfiguration/FeeRelated/feeNotice.
            assertEquals("Second term fee is due by 15 July", value("/AppConfiguration/FeeRelated/feeNotice"));
        } finally {
            fcm.stop();
        }
    }

    @Test
    public void unknownScholarNumberAndWrongAmountsOrPayerAreRefused() {
        AddPayment screen = start(AddPayment.class);
        find(screen, "SHPS999");
        assertEquals(screen.getString(R.string.student_not_fount_try_with_correct_scholar_no), ShadowToast.getTextOfLatestToast());
        find(screen, "SHPS101");
        // 13000 exceeds the 12000 due, so the amount field gets an error.
        pay(screen, "13000");
        assertNotNull(error(screen, R.id.payable_amt));
        // A zero amount opens a dialog that OK dismisses without paying.
        pay(screen, "0");
        press("OK");
        type(screen, R.id.payer_name, "");
        // A valid amount with an empty payer name is still refused with an error on the name
        // field.
        pay(screen, "2000");
        assertNotNull(error(screen, R.id.payer_name));
        // None of the refused attempts writes a receipt or changes paidFee from "0".
        assertNull(value(ASHA + "/FeeHistory"));
        assertEquals("0", value(ASHA + "/BaseFee/paidFee"));
    }

    @Test
    public void paymentsOfAnotherConfiguredSchoolStayInThatSchool() {
        // The SCHOOL_NAME preference switches the screen to another school, so this student is
        // written by full path under that school.
        FacultyModuleTest.prefs().edit().putString("SCHOOL_NAME", "GreenValleySchool").commit();
        String ravi = "SHPS/GreenValleySchool/Students/GV7";
        write(ravi + "/StudentsInfo", student("Ravi Kumar", "GV7", "Sixth"));
        write(ravi + "/BaseFee", new BaseFee("9000", "0", "9000"));
        AddPayment screen = start(AddPayment.class);
        find(screen, "GV7");
        assertEquals("Ravi Kumar", text(screen, R.id.student_name));
        pay(screen, "4000");
        press("Update");
        waitFor(() -> "4000".equals(read(ravi + "/BaseFee/paidFee").getValue()));
        // 9000 due minus 4000 paid leaves 5000.
        assertEquals("5000", read(ravi + "/BaseFee/dueFee").getValue());
        assertTrue(read(ravi + "/FeeHistory").exists());
    }

    @Test
    public void anEmptyAmountGetsAFieldError() {
        AddPayment screen = start(AddPayment.class);
        find(screen, "SHPS101");
        pay(screen, "");
        assertEquals(screen.getString(R.string.fac_enter_whole_amount), String.valueOf(error(screen, R.id.payable_amt)));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aScholarNumberWithADotIsNotFound() {
        AddPayment screen = start(AddPayment.class);
        // A dot cannot be part of a database key, so the lookup reports the student as not found.
        find(screen, "SHPS.101");
        assertEquals(screen.getString(R.string.student_not_fount_try_with_correct_scholar_no), ShadowToast.getTextOfLatestToast());
    }

    /** The scholar-number dialog the empty screen opens. */
    private static void find(AddPayment screen, String scholarNo) {
        // Clicking the empty view opens the scholar-number dialog, which is filled and confirmed
        // with OK.
        click(screen, R.id.addPaymentEmptyView);
        input(scholarNo);
        press("OK");
    }

    /**
     * Only types the amount and presses pay; any confirmation dialog is left for the caller to
     * answer.
     */
    private static void pay(AddPayment screen, String amount) {
        type(screen, R.id.payable_amt, amount);
        click(screen, R.id.btn_pay_now);
    }
}
