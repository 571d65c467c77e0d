/*
 * Shows the student's fee totals and a school fee notice. onCreate reads the roll number and
 * payment ID from default preferences, looks up the views, and calls getStudentInfo, which reads
 * the student record and the notice in parallel. Once the record arrives, its roll number drives a
 * second read of the BaseFee node. The total, paid and due amounts from that node count up from
 * zero in three text views. A missing record closes the screen, a missing fee node shows an
 * empty-state image and message, and tapping the history row opens StudentFeeHistory.
 */
package info.infinity.shps.student_module;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.BaseFee;
import info.infinity.shps.models.Student;
import info.infinity.shps.student_module.fee_history.StudentFeeHistory;

public class ViewPayments extends AppCompatActivity {

    //firebase database and reference
    FirebaseDatabase database;
    DatabaseReference studentInfoRef;
    /**
     * Built in getFeeDetails, so it stays null until the student record has been read.
     */
    DatabaseReference feeDetailsRef;

    private ValueEventListener studentInfoListener;
    private ValueEventListener feeDetailsListener;
    private ProgressDialog loading;
    /**
     * Raw strings from the latest BaseFee read. They are parsed only when all three are non-empty.
     */
    String totalFee;
    String paidFee;
    String dueFee;
    String rollNumber;
    /**
     * Replaced in onCreate by the stored payment ID or by the literal NULL.
     */
    String paymentId = "";
    TextView baseTotalView;
    TextView basePaidView;
    TextView baseDueView;
    LinearLayout paymentHistoryLayout;
    LinearLayout feeLayoutOne;
    LinearLayout feeLayoutTwo;
    LinearLayout feeLayoutThree;
    TextView noticeView;
    TextView emptyDataView;
    ImageView oopsImageView;


    //counts the text view up from initialValue to finalValue
    public void animateTextView(int initialValue, int finalValue, final TextView textview) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(2000);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textview.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * Shared start value for all three counters, so each animation begins at 0.
     */
    int startValue = 0;

    /**
     * Called only from the student-info callback, with the roll number taken from the record
     * rather than from preferences.
     */
    private void getFeeDetails(String rollNumberFee) {
        feeDetailsRef = FirebaseDatabase.getInstance().getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(rollNumberFee)
                .child("BaseFee");
        feeDetailsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    BaseFee baseFee = dataSnapshot.getValue(BaseFee.class);
                    totalFee = baseFee.getTotalFee();
                    paidFee = baseFee.getPaidFee();
                    dueFee = baseFee.getDueFee();
                    // One empty amount skips all three animations and leaves the views as laid
                    // out. Each value must be plain integer text, because Integer.parseInt throws
                    // on anything else, such as 1,500.
                    if (!totalFee.isEmpty() && !paidFee.isEmpty() && !dueFee.isEmpty()) {

                        int intTotalFee = Integer.parseInt(totalFee);
                        int intPaidFee = Integer.parseInt(paidFee);
                        int intDueFee = Integer.parseInt(dueFee);

                        animateTextView(startValue, intTotalFee, baseTotalView);
                        animateTextView(startValue, intPaidFee, basePaidView);
                        animateTextView(startValue, intDueFee, baseDueView);

                    }

                } else {

                    // The message and image appear only when BaseFee is absent. An existing node
                    // with empty amounts shows neither.
                    oopsImageView.setVisibility(View.VISIBLE);
                    emptyDataView.setVisibility(View.VISIBLE);
                    emptyDataView.setText("It Seems your payment id is not configured...:(\n Go to 'Settings' -> 'Payment ID' and enter your payment ID");

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        feeDetailsRef.addListenerForSingleValueEvent(feeDetailsListener);
    }

    private void getStudentInfo() {
        //to get student info from firebase database
        studentInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Chaining the fee read inside this branch makes it wait for the record, so a
                // missing record closes the screen without reading any fees.
                if (dataSnapshot.exists()) {

                    //initializing student class instance to fetch data from database
                    Student studentInfo = dataSnapshot.getValue(Student.class);
                    String rollNo = studentInfo.getRollNo();
                    String paymentID = studentInfo.getPaymentID();
                    // details are fetched using roll number
                    getFeeDetails(rollNo);

                } else {
                    //When roll no is not configured the user is asked to configure it and the screen is closed
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_roll_no), Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        studentInfoRef.addListenerForSingleValueEvent(studentInfoListener);
        // The notice read runs alongside the student read and does not depend on it. A missing
        // notice leaves noticeView unchanged.
        DatabaseReference feeNoticeRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration")
                .child("FeeRelated")
                .child("feeNotice");
        feeNoticeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String strNotice = dataSnapshot.getValue(String.class);
                    noticeView.setText(strNotice);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_payments);
        setTitle(getResources().getString(R.string.title_fee_details));
        // payment id and roll number are read from shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default NULL matches the check below when case is ignored, so an unset payment ID
        // triggers the toast.
        paymentId = sharedPreferences.getString("prefPaymentID", "NULL");
        rollNumber = sharedPreferences.getString("prefRollnumber", "NULL");

        //getting database reference
        database = FirebaseDatabase.getInstance();
        // An unset roll number makes NULL the path key. If no record exists there, getStudentInfo
        // closes the screen.
        studentInfoRef = database.getReference("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Students").child(rollNumber).child("StudentsInfo");
        baseTotalView = findViewById(R.id.base_payment_total);
        basePaidView = findViewById(R.id.base_payment_paid);
        baseDueView = findViewById(R.id.base_payment_due);
        noticeView = findViewById(R.id.base_payment_notice);
        emptyDataView = findViewById(R.id.tv_payment_empty_data);
        oopsImageView = findViewById(R.id.iv_oops);
        oopsImageView.setVisibility(View.GONE);

        paymentHistoryLayout = findViewById(R.id.ll_payment_history);
        feeLayoutOne = findViewById(R.id.LL_I);
        feeLayoutTwo = findViewById(R.id.LL_II);
        feeLayoutThree = findViewById(R.id.ll_III);

        emptyDataView.setVisibility(View.GONE);
        paymentHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), StudentFeeHistory.class);
                startActivity(intent);

            }
        });

        // The reads start before the payment-ID check, so the toast can appear while data is still
        // loading. The check does not stop the reads.
        getStudentInfo();

        if (paymentId == null || "null".equalsIgnoreCase(paymentId)) {
            Toast.makeText(ViewPayments.this, "It Seems your payment id is not configured...:(\n Go to 'Settings' -> 'Payment ID' and enter your payment ID", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(studentInfoListener != null)
        {
            studentInfoRef.removeEventListener(studentInfoListener);
        }else if (feeDetailsListener != null)
        {
            feeDetailsRef.removeEventListener(feeDetailsListener);
        }
    }
}
