/*
 * Runs a teacher's absence report for one student against the Firebase Realtime Database, under
 * SHPS, then the school name from MySharedPreferencesHelper. A roll-number dialog leads to
 * getStudentData, which reads the student's record and FCM token. It fills shared fields and
 * pre-fills an editable absence message. takeAction, which takes a View as click handlers do, then
 * stores the report twice and notifies the parent. Both reads run in listeners while the teacher's
 * name loads in parallel, so every action depends on fields those callbacks set. Separate helpers
 * email, call or text either parent from the same fields.
 */
package info.infinity.shps.faculty_module;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.AbsentReport;
import info.infinity.shps.models.Student;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.notification.NotificationSender;
import info.infinity.shps.utils.MyStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceReport extends AppCompatActivity {
    TextView studentNameView;
    ImageView studentImageView;
    private EditText et_report, et_get_roll_number;
    /**
     * Filled by the getStudentData callback and read by takeAction and the contact helpers;
     * reportMessage is also overwritten by the two mail helpers with a single-parent greeting.
     */
    String reportMessage, reportDate, studentRollNo, studentName, fatherName, standard, fatherPhone, motherName,
            motherEmail, motherPhone, teacherName;
    private String radio_selected_std;
    String fatherEmail;
    String allReportsMessage;
    private RelativeLayout attendanceReportContainer;
    private ProgressDialog loading;
    FirebaseDatabase database;
    /**
     * strPicUrl is written by both getStudentData and getTeacherInfo, so it holds whichever
     * callback ran last.
     */
    private String strPicUrl, strRollnumber,strShortReport,strRegisteredFcmToken;
    DatabaseReference studentInfoReference, AbsentReportReference, allAbsentReportsReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_report);
        // Starts as "" so isValidContactNo rejects the mother's number until the student record
        // has loaded.
        motherPhone="";
        setTitle(getResources().getString(R.string.attendance_report));
        database=FirebaseDatabase.getInstance();
        studentNameView = findViewById(R.id.tv_report_student_name);
        studentImageView = findViewById(R.id.student_image_for_report);
        et_report = findViewById(R.id.et_report);

        LinearLayout llAbsentReports = findViewById(R.id.ll_report);
        attendanceReportContainer=findViewById(R.id.attendanceReportContainer);
        // Stays hidden until getStudentData finds a record, so the report controls can't be used
        // before the fields behind them exist.
        attendanceReportContainer.setVisibility(View.GONE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            llAbsentReports.setClipToOutline(true);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date today = new Date();
        // Neither call blocks: the teacher lookup runs in the background while the roll-number
        // dialog waits for input.
        callSearchDialog();
        getTeacherInfo();
    }

    /**
     * Writes the report as it stands in the report field, which the teacher may have edited, under
     * the student's own AbsentReport list with a server-side timestamp, notifies the token read in
     * getStudentData, then closes the screen. Needs getStudentData to have filled strRollnumber,
     * the report field and strShortReport first.
     */
    private  void  UploadAbsentReport(){

        // Takes whatever is in et_report at upload time, so the teacher's edits are kept; the roll
        // field is the typed, upper-cased studentRollNo, while the path uses strRollnumber from
        // the record.
        AbsentReport absentReportData = new AbsentReport(studentRollNo, et_report.getText().toString(), ServerValue.TIMESTAMP,
                teacherName);
                AbsentReportReference = database.getReference("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Students").child(strRollnumber).child("AbsentReport");

        // push() makes a new time-ordered child key, so each report is added beside earlier ones
        // rather than replacing them.
        AbsentReportReference.push().setValue(absentReportData);
        // The write above is asynchronous and isn't awaited, so the notification and toast go out
        // whether or not it later succeeds.
        NotificationSender.sendNotification(strRegisteredFcmToken, strShortReport, "Absent Report");
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.successfully_posted), Toast.LENGTH_SHORT).show();
         finish();


    }
    /**
     * Adds the contact summary built in getStudentData, not the edited report text, to the
     * school-wide AllAbsentReports list so staff can see every absence in one place.
     */
    private void  addToAllAbsentReports(){
        AbsentReport allAbsentReportData=new AbsentReport(studentRollNo,allReportsMessage,ServerValue.TIMESTAMP,teacherName);
        allAbsentReportsReference=database.getReference().child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AllAbsentReports");
        allAbsentReportsReference.push().setValue(allAbsentReportData);

    }
    private void callSearchDialog() {
        // Bad input reopens a fresh dialog through recursion rather than keeping this one open, so
        // the teacher is asked again until the entry is valid or cancelled.
        new MaterialDialog.Builder(AttendanceReport.this)
                .title(getResources().getString(R.string.roll_no))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(getResources().getString(R.string.ok))
                .input(getResources().getString(R.string.enter_roll_no), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Upper-casing makes "ab12" and "AB12" look up the same student node
                        // "AB12".
                        studentRollNo = input.toString().toUpperCase();
                        if (studentRollNo.isEmpty()) {
                            showMSG(getResources().getString(R.string.enter_roll_no));
                            callSearchDialog();
                        } else if (!MyStringUtils.canBeKey(studentRollNo)) {
                            // A database key cannot hold . # $ [ or ], so no student has such a
                            // roll number.
                            showMSG(getResources().getString(R.string.incorrect_roll_number));
                            callSearchDialog();
                        } else {
                            studentInfoReference = database.getReference("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Students").child(studentRollNo).child("StudentsInfo");
                            // The reference points at the StudentsInfo child of the chosen
                            // student; getStudentData also reads the FCM node beside it using
                            // studentRollNo.
                            getStudentData(studentInfoReference);
                        }
                    }
                }).negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the dialog closes; the activity stays open with the report
                        // container still hidden.
                        dialog.cancel();
                    }
                }).show();
    }

    private void getStudentData(DatabaseReference reference) {
        //get registered token -fcm
        FirebaseDatabase.getInstance().getReference().child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Students").child(studentRollNo).child("FCM").child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    strRegisteredFcmToken = dataSnapshot.getValue(String.class);
                } else {
                    // With no stored token, a fixed string is kept, so strRegisteredFcmToken is
                    // never left null once this callback has run.
                    strRegisteredFcmToken = "YOUR_FALLBACK_FCM_TOKEN";
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    attendanceReportContainer.setVisibility(View.VISIBLE);
                    // Firebase maps the snapshot's children onto Student by property name.
                    Student student=dataSnapshot.getValue(Student.class);
                    studentName=student.getName();
                    fatherName=student.getfName();
                    // The roll number from the record, not the typed one, decides where
                    // UploadAbsentReport writes.
                    strRollnumber=student.getRollNo();
                    // A missing father email ends up null on both branches; the check further down
                    // turns null or "" into "Not available".
                    if(student.getfEmail()!=null)
                        fatherEmail=student.getfEmail();
                    else
                        fatherEmail=null;

                    fatherPhone = student.getfPhoneNo();
                    // A number such as "12345" becomes "+91-12345"; null or "" becomes "Not
                    // Available", which isValidContactNo rejects.
                    if(!TextUtils.isEmpty(fatherPhone ))
                        fatherPhone="+91-" + student.getfPhoneNo();
                    else
                        fatherPhone="Not Available";
                    standard= student.getStd();
                    motherName=student.getmName();
                    motherEmail=student.getmEmail();
                    motherPhone = student.getmPhoneNo();

                    if(!TextUtils.isEmpty(motherPhone))
                        motherPhone="+91-" + student.getmPhoneNo();
                    else
                        motherPhone="Not Available";
                    strPicUrl = student.getPicUrl();
                    Glide.with(AttendanceReport.this)
                            .load(strPicUrl)
                            .placeholder(R.drawable.user_pic)
                            .dontAnimate()
                            .fitCenter()
                            .into(studentImageView);
                    // "dd-MM-yyyy" gives a two-digit day, a two-digit month and a four-digit year
                    // joined by hyphens; "EEEE" below gives the full weekday name in the device
                    // locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    String strDate = sdf.format(new Date());
                    reportDate=strDate;

                    SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
                    String strDay = dayFormatter.format(new Date());

                    studentNameView.setText(studentName);
                    // Goes into the editable field, so this is only the starting text of the
                    // stored report.
                    reportMessage = "Dear "+fatherName+" / "+motherName+",  I would like to inform you that your child named  \""+studentName+"\"  is absent as on "+strDate+", "+strDay +". Please inform us if he/she is at home.\n\nReported by : "+teacherName+".\n\n\t Thank you";
                    et_report.setText(reportMessage);
                    // The notification body is built here and never reread from et_report, so the
                    // teacher's edits don't reach the notification.
                    strShortReport="Dear parent, your child named "+studentName+" is absent as on "+strDate+", "+strDay +"\nReported by : "+teacherName+".\n\nThank you";
                    if(fatherEmail == null || fatherEmail.isEmpty()) {
                        fatherEmail = "Not available";
                    }
                    if(motherEmail == null || motherEmail.isEmpty()){
                        motherEmail="Not available";
                    }
                    // Built after the email and phone fallbacks, so missing details appear as "Not
                    // Available" or "Not available" rather than null.
                    allReportsMessage=studentName+", who is student of std "+standard+" is absent.\n"
                            +"Parents : "+fatherName+" / "+motherName+"\n"
                            +"Contact : "+fatherPhone+" / "+motherPhone+"\n"
                            +"E-mail : "+fatherEmail+" / "+motherEmail+".";
                }
                else{
                    // An unknown roll number shows a toast and closes the screen instead of asking
                    // again.
                    showMSG(getResources().getString(R.string.incorrect_roll_number));
                    finish();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    public void takeAction(View view){
       // UploadAbsentReport calls finish(), but finish only schedules the activity's end, so
       // addToAllAbsentReports still runs in this same call.
       UploadAbsentReport();
       addToAllAbsentReports();
    }
    private void getTeacherInfo() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The employee ID saved in default shared preferences picks the teacher node to read.
        String teacherId = sharedPreferences.getString("employeeID", "");

        FirebaseDatabase.getInstance().getReference().child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child ("Teachers").child(teacherId).child("TeacherInfo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    Teacher teacher=dataSnapshot.getValue(Teacher.class);
                    // teacherName feeds every message built after this callback runs, including
                    // the report and the notification.
                    teacherName=teacher.getName();
                    strPicUrl = teacher.getPicUrl();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    private void mailToFather() {
        // The "Not available" fallback set in getStudentData doesn't match the email pattern, so a
        // missing address falls through to the toast.
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(fatherEmail).matches()) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String strDate = sdf.format(new Date());

            SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
            String strDay = dayFormatter.format(new Date());
            // Overwrites the shared reportMessage with a father-only greeting; the text in
            // et_report isn't changed.
            reportMessage = "Dear "+fatherName+",  I would like to inform you that your child named  '"+studentName
                    +"'  is absent as on "+strDate+", "+strDay +". Please inform us if he/she is at home." +
                    "\n\n\tReported by : "+teacherName+".\n\n\t Thank you";

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, with
            // the address, subject and body filled in.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", fatherEmail, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Absent Report");
            emailIntent.putExtra(Intent.EXTRA_TEXT, reportMessage);
            startActivity(Intent.createChooser(emailIntent, "Send E-mail"));
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.either_email_is_wrong_or_na), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors mailToFather for the mother's address, again overwriting reportMessage.
     */
    private void mailToMother() {
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(motherEmail).matches()) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String strDate = sdf.format(new Date());

            SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
            String strDay = dayFormatter.format(new Date());
            reportMessage = "Dear "+motherName+",  I would like to inform you that your child named  '"+studentName
                    +"'  is absent as on "+strDate+", "+strDay +". Please inform us if he/she is at home." +
                    "\n\n\tReported by : "+teacherName+".\n\n\t Thank you";

            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", motherEmail, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Absent Report");
            emailIntent.putExtra(Intent.EXTRA_TEXT, reportMessage);
            startActivity(Intent.createChooser(emailIntent, "Send E-mail"));
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.either_email_is_wrong_or_na), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request code passed to requestPermissions so the CALL_PHONE result can be told apart from
     * other permission requests.
     */
    private static final int REQUEST_PHONE_CALL = 123;
    /**
     * requestPermissions and shouldShowRequestPermissionRationale are Activity methods from API
     * 23, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void placeCallToFather() {
        if(isValidContactNo(fatherPhone)) {
            // The number already carries the "+91-" prefix added in getStudentData, for example
            // "tel:+91-12345".
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fatherPhone));
            // ACTION_CALL dials straight away and needs CALL_PHONE at runtime, so the grant is
            // checked before starting it.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {

                }
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
                // The call waits for the grant: the user places it again once it is given.
                return;

            }
            startActivity(callIntent);
            Toast.makeText(getApplicationContext(), "Calling To Mr. " + fatherName + ".", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_contact_number), Toast.LENGTH_LONG).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void placeCallToMother() {
        if(isValidContactNo(motherPhone)) {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + motherPhone));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {

                }
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
                // The call waits for the grant: the user places it again once it is given.
                return;
            }
            startActivity(callIntent);
            Toast.makeText(getApplicationContext(), "Calling To Mrs. " + motherName + ".", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_contact_number), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a father-only message like the mail helpers, but keeps it local, so reportMessage is
     * left untouched.
     */
    private void placeTextToFather() {
        if(isValidContactNo(fatherPhone)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String strDate = sdf.format(new Date());

            SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
            String strDay = dayFormatter.format(new Date());
            String message = "Dear " + fatherName + ",  I would like to inform you that your child named  '" + studentName
                    + "'  is absent as on " + strDate + ", " + strDay + ". Please inform us if he/she is at home." +
                    "\n\n\tReported by : " + teacherName + ".\n\n\t Thank you";
            // An ACTION_VIEW intent with the mms-sms type opens the messaging app with the address
            // and body filled in; the user still has to press send.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setType("vnd.android-dir/mms-sms");
            i.putExtra("address", fatherPhone);
            i.putExtra("sms_body", message);
            startActivity(i);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_contact_number), Toast.LENGTH_LONG).show();
        }
    }

    private void placeTextToMother() {
        // Same as placeTextToFather, using the mother's number and name.
        if(isValidContactNo(motherPhone)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String strDate = sdf.format(new Date());

            SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE");
            String strDay = dayFormatter.format(new Date());
            String message = "Dear " + motherName + ",  I would like to inform you that your child named  '" + studentName
                    + "'  is absent as on " + strDate + ", " + strDay + ". Please inform us if he/she is at home." +
                    "\n\n\tReported by : " + teacherName + ".\n\n\t Thank you";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setType("vnd.android-dir/mms-sms");
            i.putExtra("address", motherPhone);
            i.putExtra("sms_body", message);
            startActivity(i);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_contact_number), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns true for a number that is there. Null, "" and the "Not Available" that getStudentData
     * puts in place of a missing number return false.
     */
    public boolean isValidContactNo(String phoneNo) {
        boolean check=false;
        // Only null, "" and the exact "Not Available" fail; a blank string like "  " passes, since
        // TextUtils.isEmpty doesn't trim.
        if (TextUtils.isEmpty(phoneNo) || phoneNo.equals("Not Available")) {
            check=false;

        } else {
            check = true;
        }
        return check;
    }
    /**
     * Short toast used by the roll-number dialog and the not-found path in getStudentData.
     */
    public void showMSG(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
