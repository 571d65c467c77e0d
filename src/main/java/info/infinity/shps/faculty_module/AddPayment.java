/*
 * Records a fee payment for one student in a Firebase Realtime Database tree under SHPS, the
 * school name from shared preferences, and Students, keyed by scholar (roll) number. Staff find a
 * student by typing the number or scanning a QR code; getStudentData then attaches live listeners
 * on StudentsInfo, BaseFee and the FCM token that fill the form and the shared fee fields. Pay Now
 * checks the entered amount against the loaded due fee and asks for confirmation.
 * UploadTransactionHistory then pushes a FeeHistory entry, notifies the parent and rewrites
 * paidFee and dueFee. strDialogRollNo and the fee strings are shared state, so a lookup must
 * finish before a payment is made.
 */
package info.infinity.shps.faculty_module;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.BaseFee;
import info.infinity.shps.models.FeeHistory;
import info.infinity.shps.models.Student;
import info.infinity.shps.notification.NotificationSender;
import info.infinity.shps.utility.MyStringRandomGen;
import info.infinity.shps.utils.MyStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AddPayment extends AppCompatActivity {

    TextView invoiceNoLabel, invoiceNoText, invoiceDateLabel, invoiceDateText,
            studentNameLabel, studentNameText, totalFeeLabel, totalFeeText, totalPaidFeeLabel, totalPaidFeeText,
            dueFeeLabel, dueFeeText, payingForTermLabel, payableAmountLabel,
            payingByLabel, payerNameLabel, nowDueFeeLabel, nowDueFeeText;

    TextView rollNumberText,paymentIdText;


    Button payNowButton;
    EditText payableAmountInput, payerNameInput;
    Spinner termSpinner, payingBySpinner;

    // Databse
    String studentName, rollNo, paymentId, totalFee, dueFee, paidFee;
    /**
     * Parents' names from StudentsInfo; the paying-by spinner copies them into the payer name
     * field when Father or Mother is chosen.
     */
    private String strFatherName,strMotherName;

    // Getting data
    String invoiceNumber;

    // Remaining Due
    int remainingDue;

    // Getting Data for registering to DB
    String payingForTerm, payableAmount, payingBy, payerName;
    private String afterPayingDueFee;
    private String afterPayingPaidFee;
    /**
     * New paid and due totals set by updateBasePaymentCalculation, as strings because the BaseFee
     * fields are stored as strings.
     */
    private String update_currunt_total_paid, update_total_due_fee_now;
    FirebaseDatabase database;

    /**
     * The references are kept beside their listeners so that getStudentData and onStop can detach
     * each listener from the same node it was added to.
     */
    DatabaseReference studentInfoRef, baseFeeRef;
    DatabaseReference feeHistoryRef;
    /**
     * Both listeners are assigned only after their reference, so a non-null listener always has a
     * non-null reference to detach from.
     */
    ValueEventListener studentInfoListener, baseFeeListener;

    // Scan Dailogue
    private String strDialogRollNo;
    /**
     * The form and the empty view swap: the empty view shows until a StudentsInfo record is found,
     * and tapping it opens the scholar number dialog.
     */
    ScrollView paymentContainer;
    LinearLayout emptyView;

    // Date Picker
    private int year;
    /**
     * Start date for the picker, set to today in initViews; month is zero-based as Calendar
     * returns it.
     */
    private int month;
    private int day;
    String invoiceDateString;

    // Fee Notice
    String feeNotice;

    // For registering to cloud
    private String strRegisteredFcmToken;

    // loading
    private Dialog loading;

    /**
     * Last part of the invoice number: 0 for the first number, then a value from 0 to 98 each time
     * the invoice number is tapped.
     */
    int invoiceSuffix = 0;
    private Random random;
    private MyStringRandomGen randomGen;
    private MyStringRandomGen randomGen2;


    /**
     * Plays a fade transition as the activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The search item asks how to find the student and the notice item opens the fee notice
     * editor; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.action_search_student) {
            chooseSearchOption();
            return true;
        }

        if (itemId == R.id.action_update_fee_notice) {
            callUpdateFeeNoticeDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_payment, menu);
        return true;
    }


    /**
     * generateInvoiceNumber and the date code write into views, so initViews must run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);
        setTitle(getResources().getString(R.string.title_update_fee));

        database = FirebaseDatabase.getInstance();
        initViews();
        generateInvoiceNumber();
        getFeeNotice();

    }

    /**
     * The input is prefilled with the notice read by getFeeNotice and written back to
     * AppConfiguration/FeeRelated/feeNotice under the school name; cancel only closes the dialog.
     */
    private void callUpdateFeeNoticeDialog() {

        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.update_notice))
                .positiveText(getResources().getString(R.string.update))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getResources().getString(R.string.enter_notice), feeNotice, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String notice = input.toString();
                        FirebaseDatabase.getInstance().getReference().child("SHPS")
                                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                                .child("AppConfiguration").child("FeeRelated")
                                .child("feeNotice").setValue(notice);
                    }
                }).negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                }).show();

    }

    /**
     * The number is "IN-" followed by three strings from MyStringRandomGen (randomGen twice,
     * randomGen2 once) and invoiceSuffix, which is 0 at first. Random and both generators are kept
     * in fields so the click listener can build a fresh number.
     */
    private void generateInvoiceNumber() {

        // creating a invoice number
        String prefix = "IN-";

        random = new Random();
        randomGen = new MyStringRandomGen();
        randomGen2 = new MyStringRandomGen();

        invoiceNumber = prefix + randomGen.generateRandomString() + randomGen2.generateRandomString() +
                randomGen.generateRandomString() + invoiceSuffix;
        invoiceNoText.setText(invoiceNumber);

        invoiceNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(99) returns 0 to 98, so the number ends in one or two digits, for
                // example 7 or 42. All three random strings are regenerated too, not only the
                // suffix.
                invoiceSuffix = random.nextInt(99);

                invoiceNumber = "IN-" + randomGen.generateRandomString() +
                        randomGen2.generateRandomString() +
                        randomGen.generateRandomString() + invoiceSuffix;

                invoiceNoText.setText(invoiceNumber);
            }
        });
    }

    /**
     * Today's date with a zero-padded year, month and day separated by slashes. The picker writes
     * day-month-year with dashes instead, so invoiceDateString can hold either form.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * One-time read of the stored notice. feeNotice stays unchanged when the node is missing or
     * the read is cancelled.
     */
    private void getFeeNotice() {

        FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration").child("FeeRelated").child("feeNotice")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            feeNotice = dataSnapshot.getValue(String.class);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Only attaches listeners and returns at once; the fields arrive later through the callbacks.
     * Each lookup replaces studentName, rollNo, paymentId, the parents' names and the three fee
     * strings that payment code reads.
     */
    private void getStudentData(String roll) {

        // A new lookup first removes the previous student's listeners, so they cannot overwrite
        // this student's fields.
        if (studentInfoListener != null) {
            studentInfoRef.removeEventListener(studentInfoListener);
        }
        if (baseFeeListener != null) {
            baseFeeRef.removeEventListener(baseFeeListener);
        }

        // Attached with addValueEventListener, so a token changed later also updates
        // strRegisteredFcmToken. When no token is stored, a fixed fallback string is used so
        // NotificationSender still gets a value.
        FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students").child(roll).child("FCM").child("token")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            strRegisteredFcmToken = dataSnapshot.getValue(String.class);
                        } else {
                            // this is default token
                            strRegisteredFcmToken = "YOUR_DEFAULT_FCM_TOKEN";
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        // Getting Student Info
        studentInfoRef = database.getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(roll)
                .child("StudentsInfo");


        // The student listener stays attached until onStop or the next lookup, so edits to
        // StudentsInfo on the server refresh the header fields live.
        studentInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A found record reveals the form. A missing record only shows a toast, so the
                // form stays hidden on a first lookup and keeps the previous student on later
                // ones.
                if (dataSnapshot.exists()) {

                    Student student = dataSnapshot.getValue(Student.class);
                    paymentContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // getValue can return null, so the text views are only filled when mapping to
                    // Student succeeds.
                    if (student != null) {
                        studentName = student.getName();
                        rollNo = student.getRollNo();
                        paymentId = student.getPaymentID();
                        strMotherName = student.getmName();
                        strFatherName = student.getfName();

                        studentNameText.setText(studentName);
                        rollNumberText.setText(rollNo);
                        paymentIdText.setText(paymentId);
                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.student_not_fount_try_with_correct_scholar_no),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        studentInfoRef.addValueEventListener(studentInfoListener);

        // Getting Student Base Fee
        baseFeeRef = database.getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(roll)
                .child("BaseFee");


        // Fires once when attached and again after every change to BaseFee, including the writes
        // made by updateBasePaymentCalculation. The totals on screen therefore refresh after a
        // payment. Values are shown as stored, wrapped as "₹ value /-".
        baseFeeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    BaseFee baseFee = dataSnapshot.getValue(BaseFee.class);

                    if (baseFee != null) {
                        totalFee = baseFee.getTotalFee();
                        dueFee = baseFee.getDueFee();
                        paidFee = baseFee.getPaidFee();

                        totalFeeText.setText("\u20b9 " + totalFee + " /-");
                        dueFeeText.setText("\u20b9 " + dueFee + " /-");
                        totalPaidFeeText.setText("\u20b9 " + paidFee + " /-");

                        // Prefills the amount with the whole due fee. Every BaseFee change
                        // overwrites whatever was typed, so after a payment the field shows the
                        // new due.
                        payableAmountInput.setText(dueFee);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        baseFeeRef.addValueEventListener(baseFeeListener);
    }

    /**
     * Paid is the old paid plus the payment, and due is total minus the new paid, not the old due
     * minus the payment. For example, totalFee "10000", paidFee "4000" and payableAmount "2500"
     * give paid 6500 and due 3500. paidFee and totalFee come from the BaseFee listener, and
     * strDialogRollNo comes from the last lookup.
     */
    public void updateBasePaymentCalculation() {

        // Getting payable amount in int
        int payable_amt_now_int = Integer.parseInt(payableAmount);

        // Getting Paid amount in int from local variable as updated from db
        int total_paid_fee_now_int = Integer.parseInt(paidFee);

        // Adding payable amount to total paid amount
        int updated_total_paid_fee = payable_amt_now_int + total_paid_fee_now_int;

        // Getting Total Fee
        int total_fee_now_int = Integer.parseInt(totalFee);

        // Subtracting updated total paid amount from total fee
        int updated_total_due_fee = total_fee_now_int - updated_total_paid_fee;


        // Updating variables for easy access
        update_currunt_total_paid = Integer.toString(updated_total_paid_fee);
        update_total_due_fee_now = Integer.toString(updated_total_due_fee);

        // Updating Database
        FirebaseDatabase.getInstance().getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(strDialogRollNo)
                .child("BaseFee")
                .child("dueFee")
                .setValue(update_total_due_fee_now);

        FirebaseDatabase.getInstance().getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(strDialogRollNo)
                .child("BaseFee")
                .child("paidFee")
                .setValue(update_currunt_total_paid);
    }

    /**
     * Builds the receipt from the fields set by the lookup, the spinners, the pay button and the
     * date picker. ServerValue.TIMESTAMP is replaced with the server's time when the entry is
     * written.
     */
    public void uploadFeeReciept(String roll) {

        FeeHistory feeHistory = new FeeHistory(paymentId, rollNo, invoiceNumber, invoiceDateString
                , payingForTerm, payableAmount, payingBy, payerName
                , ServerValue.TIMESTAMP);

        feeHistoryRef = database.getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(roll)
                .child("FeeHistory");

        // push() creates a new child key for each call, so every payment adds its own entry and
        // never overwrites an earlier one.
        feeHistoryRef.push().setValue(feeHistory);

        String message = "Dear parent, Thank you for paying ₹ " + payableAmount + "/-. " +
                "Fee details are updated. Please check it out.";

        // The parent is notified before the totals are rewritten; the message quotes the amount
        // paid, not the new due.
        NotificationSender.sendNotification(strRegisteredFcmToken, message, "Fee Updated");
        updateBasePaymentCalculation();

    }

    /**
     * Binds the views and wires the listeners for payment, the spinners and the date, then fills
     * the spinners and sets today's date. The form starts hidden until a student is loaded.
     */
    public void initViews() {

        // to hide keyboard
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        paymentContainer = findViewById(R.id.addPaymentContainer);
        paymentContainer.setVisibility(View.GONE);

        emptyView = findViewById(R.id.addPaymentEmptyView);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRollNumber();
            }
        });

        LinearLayout studentNameLayout = findViewById(R.id.ll_student_name);
        LinearLayout nowDueFeeLayout = findViewById(R.id.ll_now_due_fee);
        studentNameLayout.setVisibility(View.VISIBLE);
        // The student name row is shown and the now-due row is hidden on this screen.
        nowDueFeeLayout.setVisibility(View.GONE);


        invoiceNoLabel = findViewById(R.id.tv_invoice_no);
        invoiceDateLabel = findViewById(R.id.tv_invoice_date);
        studentNameLabel = findViewById(R.id.tv_student_name);
        totalFeeLabel = findViewById(R.id.tv_total_fee);
        totalPaidFeeLabel = findViewById(R.id.tv_total_paid_fee);
        dueFeeLabel = findViewById(R.id.tv_due_fee);
        payingForTermLabel = findViewById(R.id.tv_paying_for_term);
        payableAmountLabel = findViewById(R.id.tv_payable_amt);
        payingByLabel = findViewById(R.id.tv_paying_by);
        payerNameLabel = findViewById(R.id.tv_payer_name);
        nowDueFeeLabel = findViewById(R.id.tv_now_due_fee);

        invoiceNoText = findViewById(R.id.invoice_no);
        invoiceDateText = findViewById(R.id.invoice_date);
        studentNameText = findViewById(R.id.student_name);
        totalFeeText = findViewById(R.id.total_fee);
        totalPaidFeeText = findViewById(R.id.total_paid_fee);
        dueFeeText = findViewById(R.id.due_fee);
        nowDueFeeText = findViewById(R.id.now_due_fee);

        rollNumberText = findViewById(R.id.tv_student_roll_number);
        paymentIdText = findViewById(R.id.tv_student_payment_id);


        termSpinner = findViewById(R.id.paying_for_term);
        payingBySpinner = findViewById(R.id.paying_by);
        payNowButton = findViewById(R.id.btn_pay_now);

        // Reads the amount and payer name at click time, not from the spinners or the listeners,
        // so edits made after loading are used.
        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payableAmount = payableAmountInput.getText().toString().trim();
                payerName = payerNameInput.getText().toString().trim();

                // Integer.parseInt throws NumberFormatException on empty or non-digit text, so such
                // an amount gets an error on the field instead.
                int payingAmountInt;
                try {
                    payingAmountInt = Integer.parseInt(payableAmount);
                } catch (NumberFormatException e) {
                    payableAmountInput.setError(getResources().getString(R.string.fac_enter_whole_amount));
                    return;
                }

                if (TextUtils.isEmpty(payerName)) {
                    payerNameInput.setError(getResources().getString(R.string.name_required));
                } else {


                    // dueFee is the string most recently loaded by the BaseFee listener. For
                    // example, due "3000" and amount "1200" give remainingDue 1800, shown in the
                    // confirmation as "₹ 1800 /-".
                    int remainingDueInt = Integer.parseInt(dueFee);
                    int payableAmt = Integer.parseInt(payableAmount);

                    remainingDue = remainingDueInt - payableAmt;

                    String nowDueFeeFinal = Integer.toString(remainingDue);
                    String nowDueFeeWithRs = "\u20b9 " + nowDueFeeFinal + " /-";
                    afterPayingDueFee = nowDueFeeFinal;

                    String total = "\u20b9 " + payableAmountInput.getText().toString() + " /-";


                    // The checks below compare the entered amount against the current due amount.
                    int dueFeeInt = Integer.parseInt(dueFee);
                    // The order of checks matters. A cleared account (due 0 or below) is reported
                    // before the amount is looked at, then a zero amount is rejected, then an
                    // amount above the due. Only otherwise does confirmation appear. With due
                    // 3000: 0 gets the error dialog, 3500 gets a field error, and 3000 confirms
                    // with 0 left due.
                    if (dueFeeInt <= 0) {
                        payNowButton.setText(getResources().getString(R.string.your_fee_is_paid));

                        // Display OK Dialog on Pay Now button as well
                            new SweetAlertDialog(AddPayment.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getResources().getString(R.string.thank_you) + " !")
                                    .setContentText(getResources().getString(R.string.ac_clear))
                                    .setConfirmText(getResources().getString(R.string.ok))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .show();


                    } else if (Integer.parseInt(payableAmount) == 0) {

                        new SweetAlertDialog(AddPayment.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.sorry) + " !")
                                .setContentText(getResources().getString(R.string.cannt_pay_zero))
                                .setConfirmText(getResources().getString(R.string.ok))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else if (payingAmountInt > dueFeeInt) {
                        payableAmountInput.requestFocus();
                        payableAmountInput.setError("Value cant be greater than due amount");
                    } else {
                        // Confirming starts the upload. The cancel button only closes the dialog
                        // so the amount can be edited before trying again.
                        new SweetAlertDialog(AddPayment.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getResources().getString(R.string.confirmation) + " !")
                                .setContentText(getResources().getString(R.string.now_due_fee_will_be) + " " + nowDueFeeWithRs
                                        + getResources().getString(R.string.after_paying) + " " + total
                                        + getResources().getString(R.string.add_more_amount))
                                .setConfirmText(getResources().getString(R.string.update))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        new UploadTransactionHistory().execute(new String[0]);
                                    }
                                })
                                .setCancelText(getResources().getString(R.string.add_amount))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                    }
                                }).show();
                    }
                }

            }
        });


        // A Spinner reports its initial selection once its adapter is set, so payingForTerm holds
        // "Term - I" even if the user never touches it.
        termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                payingForTerm = item;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first three labels must match the strings in the adapter below exactly, or the name
        // is cleared instead of filled. A name filled here is the one loaded at selection time; a
        // later lookup does not refill it.
        payingBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();


                // "Self" fills in the student's name, "Father" the father's and "Mother" the
                // mother's. Every other choice clears the field so a name must be typed.
                if (item.equals("Self")) {
                    payingBy = item;
                    payerNameInput.setText(studentName);
                    
                } else if (item.equals("Father")) {
                    payingBy = item;
                    payerNameInput.setText(strFatherName);
                } else if (item.equals("Mother")) {
                    payingBy = item;
                    payerNameInput.setText(strMotherName);
                } else {
                    payingBy = item;
                    payerNameInput.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fixed term labels; the chosen text is stored as is in FeeHistory.
        List<String> paying_for_term = new ArrayList<>();
        paying_for_term.add("Term - I");
        paying_for_term.add("Term - II");
        paying_for_term.add("Term - III");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, paying_for_term);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        termSpinner.setAdapter(dataAdapter);


        // Payer relations offered. Self, Father and Mother fill the name automatically in the
        // listener above.
        List<String> paying_by = new ArrayList<>();
        paying_by.add("Self");
        paying_by.add("Father");
        paying_by.add("Mother");
        paying_by.add("Brother");
        paying_by.add("Sister");
        paying_by.add("Friend");
        paying_by.add("Relative");
        paying_by.add("Other");
        ArrayAdapter<String> payingByAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, paying_by);
        payingByAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        payingBySpinner.setAdapter(payingByAdapter);

        payableAmountInput = findViewById(R.id.payable_amt);
        payerNameInput = findViewById(R.id.payer_name);


        // Date Picker, opening on today
        Calendar calendar = Calendar.getInstance();
        // These seed the date picker, and invoiceDateString starts as today's date in the slash
        // format.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        invoiceDateString = getDateTime();
        invoiceDateText.setText(invoiceDateString);

        // Tapping the date opens the picker through the activity's managed dialog id.
        invoiceDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(v);
            }
        });


    }

    //Date picker functionality Start Here

    /**
     * @description this method called on DateText view to display the dialogue
     */
    public void setDate(View view) {
        // The id must match the one checked in onCreateDialog.
        showDialog(999);
    }// setDate  Event Ends Here

    /**
     * The activity creates a managed dialog once per id and reuses it, so year, month and day seed
     * the picker only the first time it opens. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this,
                    myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Passes the picked date to showDate after shifting the month to the calendar number.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // the picker's month is zero-based
            showDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };

    /**
     * No zero padding is added, so day 5 of the third month gives text starting "5-3-". The string
     * also becomes invoiceDateString for the FeeHistory entry.
     */
    private void showDate(int year, int month, int day) {
        String date = day + "-" + month + "-" + year;
        invoiceDateText.setText(date);
        invoiceDateString = date;
    }

    /** Date picker functionality End Here */



    /** Looks up a student by scanning a QR code */
    public void scanQR() {
        // Asks a ZXing-compatible scanner app for a QR code. Request code 0 is matched in
        // onActivityResult. If no app handles the intent, the user is offered a download instead.
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
            showDialog(AddPayment.this,
                    getResources().getString(R.string.no_scanner_found),
                    getResources().getString(R.string.need_to_download_scanner),
                    getResources().getString(R.string.yes),
                    getResources().getString(R.string.no)).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for request 0 is handled; a cancelled scan does nothing. The
        // scanned text becomes strDialogRollNo, the roll number later used for writes.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                strDialogRollNo = contents;
                // A database key cannot hold . # $ [ or ], so no student has such a number.
                if (!MyStringUtils.canBeKey(strDialogRollNo)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.student_not_fount_try_with_correct_scholar_no), Toast.LENGTH_LONG).show();
                    return;
                }
                // Unlike the typed path, this calls getStudentData directly, with no progress
                // dialog and no change to the Pay Now button.
                getStudentData(strDialogRollNo);
            }
        }
    }

    /**
     * Static helper, separate from Activity.showDialog(int), that builds and shows the scanner
     * download prompt. Yes opens a store search for the scanner package and ignores
     * ActivityNotFoundException when no store app exists. No just closes the dialog.
     */
    private static AlertDialog showDialog(final Activity activity,
                                          CharSequence title, CharSequence message, CharSequence buttonYes,
                                          CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int i) {
                        Uri uri = Uri.parse("market://search?q=pname:"
                                + "com.google.zxing.client.android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {

                        }

                    }
                });
        downloadDialog.setNegativeButton(buttonNo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        return downloadDialog.show();
    }

    /**
     * Offers two search methods. The Text entry opens the scholar number dialog and any other
     * choice goes to the QR scanner.
     */
    public void chooseSearchOption() {

        final CharSequence[] items = {"Text", "QR Code"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.search_by));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item] == "Text") {
                    dialogRollNumber();
                } else {
                    scanQR();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void dialogRollNumber() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.scholar_no))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getResources().getString(R.string.enter_scholar_no), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The trimmed number is stored before the check, so strDialogRollNo holds
                        // it even when it is rejected.
                        strDialogRollNo = input.toString().trim();
                        // A database key cannot hold . # $ [ or ], so no student has such a number.
                        if (!MyStringUtils.canBeKey(strDialogRollNo)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.student_not_fount_try_with_correct_scholar_no), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The lookup runs inside GetUserData so a progress dialog shows while the
                        // listeners are attached.
                        new GetUserData().execute(new String[0]);

                        // The button is enabled and relabelled before any data arrives.
                        // showSuccess disables it after a payment, so each new lookup allows a new
                        // payment.
                        payNowButton.setEnabled(true);
                        payNowButton.setText(getResources().getString(R.string.update_now));
                    }
                }).negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Shows a progress dialog, runs uploadFeeReciept off the main thread and then disables Pay
     * Now. The Firebase writes it starts are sent by the library on its own, so doInBackground
     * returns as soon as they are queued, not when the server has them.
     */
    private class UploadTransactionHistory extends AsyncTask {

        ProgressDialog progressDialog = new ProgressDialog(AddPayment.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.getting_fee_details));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {

            showSuccess((String) o);
        }

        /**
         * The arguments are not used; the roll number comes from strDialogRollNo.
         */
        protected String uploadReceipt(String... arguments) {

            uploadFeeReciept(strDialogRollNo);
            return "Sucessfull";
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return uploadReceipt((String[]) params);
        }

        /**
         * Runs on the main thread. Disabling the button blocks a second submission of the same
         * payment until another lookup enables it.
         */
        protected void showSuccess(String result) {
            progressDialog.dismiss();
            payNowButton.setEnabled(false);
            payNowButton.setText(getResources().getString(R.string.successfully_updated));
        }
    }

    /**
     * Same pattern as the upload task. getStudentData only attaches listeners, so the progress
     * dialog closes right after they are added, which can be before the student's data has
     * arrived.
     */
    private class GetUserData extends AsyncTask {

        ProgressDialog progressDialog = new ProgressDialog(AddPayment.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.getting_fee_details));
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Object o) {
            dismissProgress((String) o);
        }

        protected String fetchStudentData(String... arguments) {
            getStudentData(strDialogRollNo);
            return "Sucessfull";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchStudentData((String[]) params);
        }

        protected void dismissProgress(String result) {
            progressDialog.dismiss();
        }
    }

    /**
     * Detaches the StudentsInfo and BaseFee listeners so the server stops pushing updates to this
     * screen while it is not visible. Each listener is set only after its reference, so the
     * reference is non-null whenever its listener is.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (studentInfoListener != null) {
            studentInfoRef.removeEventListener(studentInfoListener);
        }
        if (baseFeeListener != null) {
            baseFeeRef.removeEventListener(baseFeeListener);
        }
    }
}
