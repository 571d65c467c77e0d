/*
 * Shows the administrator home screen as a grid of actions, where each grid position either opens
 * another screen or opens a dialog that sends a notification. onCreate reads the school name and
 * the action labels, builds the grid, and then attaches a Firebase listener to that school's
 * update settings. When an update is flagged and the remote version code is higher than the
 * installed one, a dialog that cannot be cancelled sends the user to the store and closes the
 * activity. The options menu handles sign-out and two other screens, and onDestroy removes the
 * update listener.
 */
package info.infinity.shps.administrator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import info.infinity.shps.R;
import info.infinity.shps.administrator.trace_teacher.TraceAllTeachersInfo;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.faculty_module.AddPayment;
import info.infinity.shps.faculty_module.all_absent_reports.AllAbsentReports;
import info.infinity.shps.modified.newsfeed.NewsFeed;
import info.infinity.shps.notification.NotificationSender;

/**
 * The grid adapter is an inner class, so it can reach this activity's members and is built with
 * this activity as its context.
 */
public class AdministratorModule extends AppCompatActivity {

    /**
     * Used only by sign-out in onOptionsItemSelected.
     */
    private FirebaseAuth mAuth;
    /**
     * Grid labels. Their count sets the number of grid cells, and each label needs an icon at the
     * same index in menuIcons, because getView reads icons[position].
     */
    public String[] menuList;
    /**
     * Read once in onCreate. It names the notification topic and is part of the database path that
     * onDestroy uses to remove the update listener.
     */
    String schoolName;
    /**
     * Kept so that onDestroy can detach the same listener instance that checkUpdate registered.
     */
    private ValueEventListener updateListener;
    /**
     * Twelve icons, ordered to match the labels and the click branches. For example, index 7 is
     * the payment receipt icon, and position 7 opens AddPayment.
     */
    public static int[] menuIcons = {
            R.drawable.ic_forms,
            R.drawable.announcment,
            R.drawable.ic_form,
            R.drawable.ic_student_in_suit, R.drawable.ic_add_teacher_info,
            R.drawable.ic_faculties,
            R.drawable.ic_students,
            R.drawable.ic_payment_receipt,
            R.drawable.ic_topper_student,
            R.drawable.ic_photo_gallery,
            R.drawable.icon_video,
            R.drawable.hand_with_magnifying_glass


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getResources().getString(R.string.title_administrator));
        setContentView(R.layout.activity_administrator_module);


        mAuth = FirebaseAuth.getInstance();
        // Loaded before initViews, because the notification action at grid position 1 sends to the
        // topic named by this value.
        schoolName = MySharedPreferencesHelper.getSchoolName(this);
        //menu list
        menuList = getResources().getStringArray(R.array.array_admin_actions);


        // Needs menuList to be set first, since the adapter keeps the array that it receives.
        initViews();


        // onCreate already runs on the main thread, so runOnUiThread runs checkUpdate at once,
        // before onCreate returns.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        });
    }

    /**
     * Works in two steps. A lasting listener watches the Update node, and whenever the node says
     * an update is needed, a one-time read of the same node compares versionCode with the
     * installed version.
     */
    private void checkUpdate() {
        // Listens to SHPS/<school>/AppConfiguration/Update for as long as the activity lives: every
        // later change to that node fires again, until onDestroy removes the listener.
        updateListener = FirebaseDatabase.getInstance().getReference().child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("AppConfiguration").child("Update").addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the Update node is missing, nothing happens and the activity stays usable.
                if (dataSnapshot.exists()) {
                    // A missing isUpdateNecessary child gives null here, which counts as no. Only
                    // "YES", "yes" and "Yes" count; other casings such as "yES" do not trigger an
                    // update.
                    String isUpdate = dataSnapshot.child("isUpdateNecessary").getValue(String.class);
                    if ("YES".equals(isUpdate) || "yes".equals(isUpdate) || "Yes".equals(isUpdate)) {

                        // Each change to the outer node reads the version code once, so one change
                        // raises the update dialog at most once.
                        FirebaseDatabase.getInstance().getReference().child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("AppConfiguration").child("Update").addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // A missing versionCode counts as no newer version. The
                                    // dialog appears only when the remote code is strictly
                                    // greater, for example remote 12 against installed 11.
                                    Integer newVersionCode = dataSnapshot.child("versionCode").getValue(Integer.class);
                                    // getVersionCode returns 0 if the package lookup fails, so any
                                    // positive remote code would then show the dialog.
                                    int currentVersionCode = getVersionCode();
                                    if (newVersionCode != null && newVersionCode > currentVersionCode) {
                                        // The dialog is shown through the outer instance, because
                                        // this code runs inside nested anonymous listeners.
                                        AdministratorModule.this.showNonCancelableUpdateDialog();

                                    }
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }

                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });

    }

    /**
     * Wires the grid with the adapter, a staggered entry animation and a click handler that maps
     * each position to an action.
     */
    private void initViews() {
        GridView grid = findViewById(R.id.grid_view);
        grid.setAdapter(new AdministratorModuleAdapter(this, menuList, menuIcons));

        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.grid_item_anim);
        // The two 0.2 values delay each column and each row by a fifth of the animation's
        // duration, so the cells appear one after another.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
        grid.setLayoutAnimation(controller); //this is for the animation


        // Positions 0 to 11 follow the order of menuIcons and menuList. A position outside that
        // range matches no branch and does nothing.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (position == 0) {

                    Intent intentNewsFeed = new Intent(AdministratorModule.this, NewsFeed.class);
                    AdministratorModule.this.startActivity(intentNewsFeed);
                    // Only this branch uses fade_out as the exit animation; the other screens use
                    // fade_out_slow.
                    AdministratorModule.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else if (position == 1) {

                    // Position 1 opens no screen. It shows a text dialog whose input is sent as a
                    // notification.
                    sendNotificationToTopicSchoolName();

                } else if (position == 2) {

                    startActivity(new Intent(getApplicationContext(), AllAbsentReports.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (position == 3) {

                    startActivity(new Intent(getApplicationContext(), EnrollNewStudent.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (position == 4) {

                    startActivity(new Intent(getApplicationContext(), AdminEditTeacherProfile.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (position == 5) {

                    startActivity(new Intent(getApplicationContext(), ManageTeacher.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (position == 6) {

                    startActivity(new Intent(getApplicationContext(), ManageStudent.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (position == 7) {

                    startActivity(new Intent(getApplicationContext(), AddPayment.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (position == 8) {

                    startActivity(new Intent(getApplicationContext(), ManageToppers.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                } else if (position == 9) {

                    startActivity(new Intent(getApplicationContext(), ManagePicture.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                }
                else if (position == 10) {

                    startActivity(new Intent(getApplicationContext(), AdminAddVideo.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                }
                else if (position == 11) {

                    startActivity(new Intent(getApplicationContext(), TraceAllTeachersInfo.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                }
            }
        });
    }

    /**
     * Shows a multi-line text input dialog. On submit, the text goes to the topic named by
     * schoolName with a fixed title, so every device subscribed to that school's topic receives
     * it.
     */
    private void sendNotificationToTopicSchoolName() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.notification))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(getResources().getString(R.string.enter_message), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                        // String.valueOf turns the CharSequence from the dialog into the plain
                        // String that the sender takes.
                        NotificationSender.sendNotificationToTopic(schoolName, String.valueOf(input), "Important Notification");
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Closes the dialog without sending anything.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Builds the forced-update dialog. setCancelable(false) blocks dismissal by the back key or an
     * outside touch, and both buttons end in finish(), so the user cannot keep using this screen
     * from it.
     */
    private void showNonCancelableUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_required).toUpperCase());
        builder.setMessage(getString(R.string.update_otherwise_wont_run_the_app));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store activity out of the history stack. NEW_DOCUMENT
                // together with MULTIPLE_TASK opens it in a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                    finish();
                } catch (ActivityNotFoundException e) {
                    // Runs when no installed app handles the market scheme, and opens the same
                    // listing as a web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // The Firebase callback can arrive after the activity has begun finishing, and showing a
        // dialog then would try to attach a window to an activity that is going away.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Returns the installed versionCode from the package manager, or 0 if the package lookup
     * fails. The update check compares remote codes against this value.
     */
    public int getVersionCode() {
        int v = 0;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }


    //ADAPTER CLASS
    public class AdministratorModuleAdapter extends BaseAdapter {

        /**
         * Set from the activity passed to the constructor and used only to obtain the layout
         * inflater.
         */
        Context context;
        String[] menuNames;
        int[] icons;
        private LayoutInflater inflater = null;

        /**
         * The inflater is fetched once here and reused for every cell that getView creates.
         */
        public AdministratorModuleAdapter(AdministratorModule mainActivity, String[] menuNames,
                                          int[] icons) {

            this.menuNames = menuNames;
            this.context = mainActivity;
            this.icons = icons;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // The cell count comes from the labels alone, so icons must have at least as many
            // entries.
            return menuNames.length;

        }

        @Override
        public Object getItem(int position) {

            // Returns the boxed position, not the label. The click handler in the activity uses
            // only the position.
            return position;

        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {

            // Each call inflates a new cell and fills its text and image from the arrays at this
            // position.
            Holder holder = new Holder();

            View rowView;

            rowView = inflater.inflate(R.layout.item_custom_gridview, null);

            holder.title = rowView.findViewById(R.id.textView1);

            holder.icon = rowView.findViewById(R.id.imageView1);

            holder.title.setText(menuNames[position]);

            holder.icon.setImageResource(icons[position]);

            return rowView;
        }

        /**
         * Holds the two views of a cell. Only getView uses it, while it fills a freshly inflated
         * cell.
         */
        public class Holder {

            TextView title;

            ImageView icon;
        }

    }

    //END OF ADAPTER CLASS


    //OPTION MENUS ON THE TOP RIGHT
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_administrator_module, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_admin_sign_out) {

            // Stops this device from receiving messages sent to the Administrator topic after
            // sign-out.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("Administrator");
            // changing the state of the admin login
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Clears the stored admin login flag. apply() writes it in the background, without
            // blocking the click.
            editor.putBoolean("isAdminLoggedIn", false);
            editor.apply();

            // The Firebase session ends before the activity closes, so screens that start later
            // see no signed-in user.
            mAuth.signOut();
            finish();
            return true;
        }
        if (id == R.id.action_syllabus) {
            startActivity(new Intent(this, Syllabus.class));
            return true;
        }
        if (id == R.id.action_add_book) {
            startActivity(new Intent(this, AddBookIntoLibrary.class));
            return true;
        }

        // Items not handled above go to the default handling, which covers things such as the home
        // button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Only the default pause handling runs; the update listener stays attached until
        // onDestroy.
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Only the default resume handling runs; no data is reloaded here.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the lasting listener from the same SHPS/<school>/AppConfiguration/Update path,
        // so later changes to that node no longer call into this destroyed activity or try to show
        // its dialog.
        FirebaseDatabase.getInstance().getReference().child("SHPS").child(schoolName).child("AppConfiguration").child("Update").removeEventListener(updateListener);
    }


}
