/*
 * Shows the student's home grid and sends each tapped cell to its screen through parallel arrays
 * indexed by grid position. On creation it also stores this device's messaging token under the
 * student's record, if a roll number is saved in preferences. The faculties cell differs from the
 * others: it first reads every teacher of the school once, lists their names in a dialog, and
 * passes the chosen employee ID on. Sign-out clears the login flag and restarts the task at
 * LoginAs.
 */
package info.infinity.shps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.login_module.LoginAs;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.modified.digital_classroom.YoutubeMainActivity;
import info.infinity.shps.student_module.ContactUs;
import info.infinity.shps.student_module.PrincipalDesk;
import info.infinity.shps.student_module.StudentChat;
import info.infinity.shps.student_module.StudentProfile;
import info.infinity.shps.student_module.StudentSchoolChooser;
import info.infinity.shps.student_module.ViewPayments;
import info.infinity.shps.student_module.digital_classroom.DigitalClassroom;
import info.infinity.shps.student_module.faculties.ViewFacultyProfile;
import info.infinity.shps.student_module.homework.AccessHomework;
import info.infinity.shps.user_sqlite_db.SessionManager;
import info.infinity.shps.utils.ToastUtility;
import info.infinity.shps.videos.GalleryVideos;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen for the student: a grid of the student screens and sign-out. Grid positions follow
 * R.array.array_student_actions, menuIcons and menuScreens, which must stay in the same order.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Cell labels, loaded in onCreate from R.array.array_student_actions; their count is the
     * number of cells the adapter reports.
     */
    public String[] menuList;
    /**
     * Icon for each cell, read by the adapter at the same position as the label.
     */
    public static int[] menuIcons = {
            R.drawable.user_pic,
            R.drawable.ic_payment_receipt,
            R.drawable.ic_forms,
            R.drawable.announcment,
            R.drawable.ic_mail,
            R.drawable.ic_faculties,
            R.drawable.ic_call,
            R.drawable.icon_video,
            R.drawable.ic_www,
            R.drawable.ic_photo_gallery,
            R.drawable.hand_with_magnifying_glass
    };
    /**
     * Screen opened by each cell; the faculties cell first asks which teacher to show.
     */
    private static final Class<?>[] menuScreens = {
            StudentProfile.class,
            ViewPayments.class,
            AccessHomework.class,
            StudentChat.class,
            PrincipalDesk.class,
            ViewFacultyProfile.class,
            ContactUs.class,
            YoutubeMainActivity.class,
            DigitalClassroom.class,
            GalleryVideos.class,
            StudentSchoolChooser.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(getResources().getString(R.string.title_student_home));
        // The labels must be loaded before initViews, because the adapter is built there from this
        // array.
        menuList = getResources().getStringArray(R.array.array_student_actions);
        initViews();

        // This device's token, to which AddPayment and AttendanceReport send the parent's notices,
        // written as FacultyModule writes the teacher's
        String rollNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("prefRollnumber", "");
        // An empty string is the default when no roll number was saved, and then nothing is
        // written, since the path needs the roll as a key.
        if (!rollNumber.isEmpty()) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                    .child("Students")
                    .child(rollNumber)
                    .child("FCM")
                    .child("token")
                    .setValue(FirebaseInstanceId.getInstance().getToken());
        }
    }

    /**
     * Wires the grid: the adapter pairs labels and icons, and the layout animation staggers the
     * cells as they first appear.
     */
    private void initViews() {
        GridView grid = findViewById(R.id.grid_view);
        grid.setAdapter(new MainActivityAdapter(this, menuList, menuIcons));
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_item_anim);
        // Each cell starts after a delay of 0.2 of the animation's length per column and per row,
        // so cells further down and right enter later.
        grid.setLayoutAnimation(new GridLayoutAnimationController(animation, 0.2f, 0.2f));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The faculties cell is found by the class it holds, not by a fixed position, so
                // the check still holds if the arrays are reordered together.
                if (menuScreens[position] == ViewFacultyProfile.class) {
                    showFacultiesDialog();
                } else {
                    // The position indexes menuScreens directly; a cell beyond the end of that
                    // array would have no screen to open.
                    startActivity(new Intent(getApplicationContext(), menuScreens[position]));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                }
            }
        });
    }

    /**
     * Lists the names under SHPS/<school>/AllTeachersInfo (keyed by employee ID) and opens the
     * chosen teacher's profile.
     */
    private void showFacultiesDialog() {
        FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AllTeachersInfo").orderByChild("name")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // empIds and names are filled in the same loop, so index i of one always
                        // matches index i of the other. The dialog relies on this to map the
                        // tapped row back to an ID.
                        final List<String> empIds = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        // orderByChild("name") makes the children arrive sorted by teacher name,
                        // so the list reads alphabetically. For example, teachers A and B under
                        // keys E2 and E1 give names [A, B] and IDs [E2, E1].
                        for (DataSnapshot teacherSnapshot : dataSnapshot.getChildren()) {
                            empIds.add(teacherSnapshot.getKey());
                            names.add(teacherSnapshot.getValue(Teacher.class).getName());
                        }
                        // With no teachers the dialog would be empty, so a toast is shown instead.
                        if (empIds.isEmpty()) {
                            ToastUtility.shortToast(getApplicationContext(), getResources().getString(R.string.no_faculty_found));
                            return;
                        }
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getResources().getString(R.string.faculties))
                                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getApplicationContext(), ViewFacultyProfile.class);
                                        // `which` is the tapped row, so with the example above,
                                        // tapping "B" sends EMPID "E1".
                                        intent.putExtra("EMPID", empIds.get(which));
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                                    }
                                })
                                .show();
                    }

                    // A cancelled read shows nothing, so the tap appears to do nothing.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_student_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out is the only item handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_student_sign_out) {
            // Ends the student session, so the next launch of LoginAs asks again.
            new SessionManager(getApplicationContext()).setLogin(false);
            Intent intent = new Intent(this, LoginAs.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back from LoginAs
            // cannot return to the student screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs each name with the icon at the same position.
     */
    public class MainActivityAdapter extends BaseAdapter {

        /**
         * Labels and icons are read at the same index, so the icons array needs at least as many
         * entries as the labels.
         */
        String[] menuNames;
        int[] icons;
        private LayoutInflater inflater;

        public MainActivityAdapter(Context context, String[] menuNames, int[] icons) {
            this.menuNames = menuNames;
            this.icons = icons;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item and its ID; the click listener uses only the
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text and icon are replaced, so rows are not
            // inflated again while scrolling.
            View rowView = convertView != null ? convertView
                    : inflater.inflate(R.layout.item_youtube_main_activity_gridview, parent, false);
            ((TextView) rowView.findViewById(R.id.textView1)).setText(menuNames[position]);
            ((ImageView) rowView.findViewById(R.id.imageView1)).setImageResource(icons[position]);
            return rowView;
        }
    }
}
