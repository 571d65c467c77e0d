/*
 * Shows one school's teachers from the Firebase Realtime Database node SHPS/<school
 * name>/AllTeachersInfo, with a name-prefix search, a per-row popup to view, edit or delete a
 * teacher, and an animated empty-state view. onCreate finds the views, then runs an AsyncTask that
 * fills a progress bar, and that task's onPostExecute builds the first list through
 * loadRecyclerView. Later, search text changes switch between loadSearchableRecyclerView and
 * loadRecyclerView. Each of these cleans up the previous mAdapter before replacing it, and
 * onDestroy cleans up whatever adapter and animator are live at the end. A row's overflow button
 * leads through showPopupMenu and MyMenuItemClickListener to the profile screen, the edit screen
 * or confirmDeletion.
 */
package info.infinity.shps.administrator;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.Constants;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.customfonts.MyTextView;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.utility.MyStringRandomGen;
import info.infinity.shps.utils.GlideUtil;
import info.infinity.shps.utils.MyAnimUtils;
import info.infinity.shps.utils.ToastUtility;

import java.util.Random;

import jp.wasabeef.recyclerview.animators.FlipInTopXAnimator;

/**
 * The activity is its own refresh listener, so a swipe calls onRefresh below; that method shows a
 * message and does not query the database again.
 */
public class ManageTeacher extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root reference set once in onCreate; both query builders start their child paths from it.
     */
    private DatabaseReference mDatabase;
    /**
     * Only one adapter is live at a time: every load calls cleanup on the old one before assigning
     * a new one, so stale queries stop delivering rows.
     */
    private FirebaseRecyclerAdapter<Teacher, ManageTeacherViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private ProgressBar loadingProgressBar;

    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout desertContainer;
    ImageView desertCloudOne;
    ImageView desertCloudTwo;
    TextView placeholderText;
    private MyTextView tvRecentEntries;
    private TextView subtitle;
    /**
     * Kept in a field so a repeated empty-state display and onDestroy can cancel the infinitely
     * repeating animator.
     */
    private ValueAnimator desertAnimator;

    /**
     * Moves the two cloud images across the empty-state container in a loop and bounces the
     * placeholder text. Cloud two always trails cloud one by exactly one container width. With a
     * width of 400 and a progress of 0.25, cloud one sits at 100 and cloud two at -300. When
     * progress wraps from 1 back to 0, cloud two reaches 0 just as cloud one returns to 0, so the
     * loop shows no gap.
     */
    private void animateDesertView() {
        // A reload shows the empty view again, so the earlier animator stops before a new one starts.
        if (desertAnimator != null) {
            desertAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // A full crossing takes 10 seconds, and the animation repeats until onDestroy cancels it.
        animator.setDuration(10000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                // The width is read on every frame, so a container that is resized mid-animation
                // is followed; while it has not been laid out the width is 0 and both clouds stay
                // put.
                final float width = desertContainer.getWidth();
                final float translationX = width * progress;
                desertCloudOne.setTranslationX(translationX);
                desertCloudTwo.setTranslationX(translationX - width);
            }
        });
        animator.start();
        desertAnimator = animator;
        // The bounce is a separate animation run through MyAnimUtils with 1000 as its duration; it
        // is not tied to desertAnimator, so cancel does not stop it.
        MyAnimUtils.objectAnimatorBounce(placeholderText, 1000);
    }

    /**
     * Asks for confirmation before deleting. Only the confirm button removes the node
     * AllTeachersInfo/<teacherId> under this school. The list adapters listen on that same node,
     * so the row disappears through the adapter rather than through any code here. Cancel only
     * closes the dialog.
     */
    private void confirmDeletion(final String teacherName, final String teacherId) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.confirmation))
                .setContentText(getResources().getString(R.string.are_you_sure_to_delete)
                        + " "
                        + teacherName
                        + " "
                        + getResources().getString(R.string.from_database_if_deleted_can_not_be_undone))
                .setConfirmText(getResources().getString(R.string.delete))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        FirebaseDatabase.getInstance().getReference().child("SHPS")
                                .child(
                                        MySharedPreferencesHelper.getSchoolName(
                                                getApplicationContext()))
                                .child("AllTeachersInfo")
                                .child(teacherId)
                                .removeValue();
                        // The toast is shown as soon as the removal is requested; no completion
                        // listener is attached to removeValue.
                        Toast.makeText(getApplicationContext(),
                                teacherName
                                        + " "
                                        + getResources().getString(
                                        R.string.is_deleted_from_database),
                                Toast.LENGTH_SHORT).show();
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Builds the full-list query: the first 100-entry limit is taken from the end of the name
     * ordering, so with more than 100 teachers the alphabetically earliest ones are left out. With
     * names Asha through Zoya, the query keeps the last 100 by name.
     */
    private Query getQuery(DatabaseReference databaseReference) {
        String childOne = "SHPS";
        String childTwo = MySharedPreferencesHelper.getSchoolName(getApplicationContext());
        String childThree = "AllTeachersInfo";
        Query recentPostsQuery = databaseReference
                .child(childOne)
                .child(childTwo)
                .child(childThree)
                .orderByChild("name")
                .limitToLast(100);
        return recentPostsQuery;
    }

    private Query getSearchableQuery(DatabaseReference dataBaseReference, String searchTerm) {
        String childOne = "SHPS";
        String childTwo = MySharedPreferencesHelper.getSchoolName(getApplicationContext());
        String childThree = "AllTeachersInfo";
        Query searchQuery = dataBaseReference
                .child(childOne)
                .child(childTwo)
                .child(childThree)
                .orderByChild("name")
                .startAt(searchTerm)
                .endAt(searchTerm + "\uf8ff");
        return searchQuery;
    }

    /**
     * Must run before the AsyncTask in onCreate, because onPreExecute and onPostExecute call
     * setVisibility on desertContainer. The container starts hidden until a load decides whether
     * the list is empty.
     */
    private void initDesertLayout() {
        desertContainer = findViewById(R.id.desertPlaceHolderContainer);
        desertContainer.setVisibility(View.GONE);
        desertCloudOne = findViewById(R.id.ivCloud1);
        desertCloudTwo = findViewById(R.id.ivCloud2);
        placeholderText = findViewById(R.id.placeholderText);
    }

    /**
     * Builds the full, unfiltered list and then decides between the list and the empty-state view.
     * It is called from onPostExecute after the progress task and again whenever the search text
     * is cleared.
     */
    private void loadRecyclerView() {
        final Class modelClass = Teacher.class;

        int layout = R.layout.item_manage_teacher;

        final Class viewHolderClass = ManageTeacherViewHolder.class;

        mManager = new LinearLayoutManager(getApplicationContext());

        // Reverse layout together with stack-from-end puts the last item of the query at the top,
        // so the rows read in descending name order from top to bottom.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        // Sets the item animator for this load; a search load later replaces it with a flip
        // animator, and clearing the search calls this again.
        MyAnimUtils
                .randomRecyclerViewAnimations(mRecycler);

        final Query query = getQuery(mDatabase);

        // The adapter being replaced (search or cleared search) stops listening to its query.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        mAdapter = new FirebaseRecyclerAdapter<Teacher, ManageTeacherViewHolder>(
                modelClass,
                layout,
                viewHolderClass,
                query) {
            @Override
            protected void populateViewHolder(ManageTeacherViewHolder viewHolder,
                                              final Teacher model,
                                              final int position) {
                final DatabaseReference postRef = getRef(position);

                // Set click listener for the whole post view
                final String postKey = postRef.getKey();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Bind teacher to ViewHolder, setting OnClickListener for the overflow button
                viewHolder.bindToPost(model, new View.OnClickListener() {
                    private void sendMail(Teacher teacher) {
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", teacher.getEmail(), null));
                        email.putExtra(Intent.EXTRA_SUBJECT, "Query");
                        email.putExtra(Intent.EXTRA_TEXT, "Hello " + teacher.getName());
                        startActivity(Intent.createChooser(email, "Send E-mail"));
                    }

                    @Override
                    public void onClick(View starView) {
                        // model and position are final captures of this row, so the popup acts on
                        // the teacher bound here even after other rows rebind.
                        showPopupMenu(model, starView, position);
                    }
                });
            }
        };

        mRecycler.setAdapter(mAdapter);

        // A one-time read of the same query, separate from the adapter's live listener, that only
        // chooses which views are visible. Because it fires once, later changes to the node, such
        // as deleting the last teacher, don't switch views until the list is loaded again.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapShot) {
                // A node with no children does not exist in the Realtime Database, so an empty
                // school lands in the else branch, which also hides the recent-entries label.
                if (dataSnapShot.exists()) {
                    long childrenCount = dataSnapShot.getChildrenCount();
                    if (childrenCount <= 0) {
                        ToastUtility.longToast(
                                getApplicationContext(),
                                String.valueOf(childrenCount));
                        swipeRefreshLayout.setVisibility(View.GONE);
                        desertContainer.setVisibility(View.VISIBLE);
                        animateDesertView();
                    } else {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        desertContainer.setVisibility(View.GONE);
                    }
                } else {
                    tvRecentEntries.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    desertContainer.setVisibility(View.VISIBLE);
                    animateDesertView();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Same construction as loadRecyclerView but fed by the prefix query, with a flip-in item
     * animator. There is no empty-state check here, so a search with no matches shows an empty
     * list while the list and empty-state views keep their current visibility.
     */
    private void loadSearchableRecyclerView(String searchTerm) {
        final Class modelClass = Teacher.class;

        int layout = R.layout.item_manage_teacher;

        final Class viewHolderClass = ManageTeacherViewHolder.class;

        mManager = new LinearLayoutManager(getApplicationContext());

        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        FlipInTopXAnimator animator = new FlipInTopXAnimator(new LinearOutSlowInInterpolator());
        mRecycler.getItemAnimator().setAddDuration(500);
        mRecycler.getItemAnimator().setRemoveDuration(500);
        mRecycler.getItemAnimator().setChangeDuration(100);
        mRecycler.getItemAnimator().setMoveDuration(100);
        // The flip animator takes over from the one chosen by MyAnimUtils in loadRecyclerView, so
        // row additions during a search flip in from the top.
        mRecycler.setItemAnimator(animator);

        // Set up FirebaseRecyclerAdapter with the Query
        final Query searchQuery = getSearchableQuery(mDatabase, searchTerm);

        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        mAdapter = new FirebaseRecyclerAdapter<Teacher, ManageTeacherViewHolder>(
                modelClass,
                layout,
                viewHolderClass,
                searchQuery) {
            @Override
            protected void populateViewHolder(ManageTeacherViewHolder viewHolder,
                                              Teacher model,
                                              int position) {
                final DatabaseReference postRef = getRef(position);

                // Set click listener for the whole post view
                final String postKey = postRef.getKey();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Bind teacher to ViewHolder, setting OnClickListener for the overflow button
                viewHolder.bindToPost(model, new View.OnClickListener() {
                    private void sendMail(Teacher teacher) {
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", teacher.getEmail(), null));
                        email.putExtra(Intent.EXTRA_SUBJECT, "Query");
                        email.putExtra(Intent.EXTRA_TEXT, "Hello " + teacher.getName());
                        startActivity(Intent.createChooser(email, "Send E-mail"));
                    }

                    @Override
                    public void onClick(View starView) {
                        showPopupMenu(model, starView, position);
                    }
                });
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * Writes five placeholder teachers whose ids are "EMP" plus six characters from
     * MyStringRandomGen, nine characters in all. Each teacher is stored twice: under
     * AllTeachersInfo/<id>, which this screen lists, and under Teachers/<id>/TeacherInfo. setValue
     * overwrites any node that already has the same id.
     */
    private void saveDummyTeacherInformation() {
        int totalTeachersToBeCreated = 5;
        for (int x = 0; x < totalTeachersToBeCreated; x++) {
            String empId = "EMP" + new MyStringRandomGen().generateRandomStringWithLength(6);

            Teacher teacher = new Teacher(
                    "http://1.bp.blogspot.com/-VmiXCA5t4DQ/T0UvrfkO9VI/AAAAAAAAACE/bkP3tMtNpAo/s400/cute.teacher.jpg",
                    "Teacher Name",
                    empId,
                    "Designation",
                    "BE",
                    "8",
                    "8th",
                    "9988772266",
                    "teacher@example.com",
                    "Address not available");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                    .child("AllTeachersInfo")
                    .child(empId)
                    .setValue(teacher);
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                    .child("Teachers")
                    .child(empId)
                    .child("TeacherInfo")
                    .setValue(teacher);
        }
    }

    /**
     * The theme wrapper styles the popup with R.style.PopupMenu. The listener is built here from
     * the row's teacher, so each popup carries that teacher's id, name, email and picture URL.
     */
    private void showPopupMenu(Teacher teacher, View view, int position) {
        Context wrapper = new ContextThemeWrapper(getApplication(), R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_manage_teacher, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(teacher, position));
        popup.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the fade applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The order matters: the recycler, progress bar, refresh layout, label and empty-state views
     * must all be found before the AsyncTask starts, because its callbacks use them. The list is
     * built only once that task finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_teacher);
        setTitle(getResources().getString(R.string.title_manage_teachers));

        // Initialize Database
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mRecycler = findViewById(R.id.manage_teacher_recycler_view);
        mRecycler.setHasFixedSize(false);

        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        loadingProgressBar.setVisibility(View.GONE);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(
                Color.RED,
                Color.BLUE,
                Color.GREEN
        );
        swipeRefreshLayout.setOnRefreshListener(this);

        tvRecentEntries = findViewById(R.id.tvRecentEntries);

        initDesertLayout();

        // Runs a timed fill of the progress bar before the list loads. The views are switched on
        // the UI thread in onPreExecute and onPostExecute, while the loop runs on a background
        // thread and posts each step back with runOnUiThread.
        new AsyncTask<Void, Void, Void>() {

            int progress = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingProgressBar.setVisibility(View.VISIBLE);
                desertContainer.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);

            }

            @Override
            protected Void doInBackground(Void... params) {

                // The loop runs until progress passes the configured value. With a value of 100 it
                // iterates 101 times, sleeping 2 ms each time, so it takes at least about 202 ms.
                // An interrupt only prints a stack trace, and the loop continues.
                while (progress <= Constants.getProgressBarPercentValue()) {
                    progress += 1;
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingProgressBar
                                    .setProgress(progress);
                        }
                    });
                }
                return null;
            }

            // Runs on the UI thread after the loop. It swaps the progress bar for the list and
            // starts the first load, so mAdapter stays null until this point.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                loadingProgressBar.setVisibility(View.GONE);
                desertContainer.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                loadRecyclerView();
            }

        }.execute();

    }

    /**
     * cleanup stops the adapter's database listener, and cancel stops the infinite cloud
     * animation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is made after the progress task, so there may be no adapter or animator yet.
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
        if (desertAnimator != null) {
            desertAnimator.cancel();
        }
    }

    /**
     * Sets up the search action in the toolbar. The SearchView's own search_bar layout gets a
     * LayoutTransition so its child views animate as they are added or removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu and setup SearchView
        getMenuInflater().inflate(R.menu.search_view, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        LinearLayout searchBar = searchView.findViewById(R.id.search_bar);
        // Will automatically animate adding/removing views
        searchBar.setLayoutTransition(new LayoutTransition());
        searchView.setIconified(true);
        searchView.setQueryHint(getResources().getString(R.string.enter_first_name));
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        // Reload the list as the search text changes
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke builds a new layout manager and adapter from scratch, and the old
                // adapter is cleaned up. Clearing the text goes back to the full 100-item name query.
                if (!TextUtils.isEmpty(newText)) {
                    loadSearchableRecyclerView(newText);
                } else {
                    loadRecyclerView();
                }
                // Returning false lets the SearchView carry on with its default handling after the
                // list has been reloaded.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus, which closes the keyboard; the list already matches
                // the text from onQueryTextChange. Returning true marks the submit as handled, so
                // the SearchView does nothing further with it.
                searchView.clearFocus();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does not query again, since the live adapter keeps the rows current. It shows the up-to-date
     * label for 1500 ms and then stops the spinner if it is running.
     */
    @Override
    public void onRefresh() {
        tvRecentEntries.setVisibility(View.VISIBLE);
        tvRecentEntries.setText(getResources().getString(R.string.list_is_up_to_date));
        tvRecentEntries.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvRecentEntries.setVisibility(View.GONE);
            }
        }, 1500);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Inner, non-static class so it can start activities and call confirmDeletion on this
     * activity. It copies the teacher's fields when the popup is built, so a later rebind of the
     * row does not change which teacher a menu choice acts on.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        String email;
        String name;
        String empId;
        String picUrl;

        public MyMenuItemClickListener(Teacher teacher, int position) {
            email = teacher.getEmail();
            name = teacher.getName();
            empId = teacher.getId();
            picUrl = teacher.getPicUrl();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_view_profile:
                    // The profile screen receives the id under "ID", while the edit screen below
                    // receives "EmpID" and "PicUrl"; each key must match what the target activity
                    // reads.
                    Intent intent = new Intent(ManageTeacher.this, TeacherProfile.class);
                    intent.putExtra("ID", empId);
                    startActivity(intent);
                    // Called right after startActivity so the fade is applied to this transition.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                    return true;
                case R.id.action_edit_profile:
                    Intent adminEditIntent = new Intent(getApplicationContext(), AdminEditTeacherProfile.class);
                    adminEditIntent.putExtra("EmpID", empId);
                    adminEditIntent.putExtra("PicUrl", picUrl);
                    startActivity(adminEditIntent);
                    return true;
                case R.id.action_delete_profile:
                    confirmDeletion(name, empId);
                    return true;
                default:
            }
            // Menu items not handled above return false, leaving them to any other handling.
            return false;
        }
    }

    /**
     * The adapter receives this class as a Class object and creates instances of it, which needs a
     * public static class with a public constructor that takes the row View.
     */
    public static class ManageTeacherViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTeacherName;
        public TextView tvTeacherEmpId;
        public TextView tvTeacherOfClass;
        public ImageView ivTeacherPic;
        public ImageView ivOverflow;
        public TextView tvTeacherDesignationl;

        public View coloredView;

        public ManageTeacherViewHolder(View itemView) {
            super(itemView);

            tvTeacherName = itemView.findViewById(R.id.item_model_teacherName);
            tvTeacherEmpId = itemView.findViewById(R.id.item_model_teacherEmpID);
            tvTeacherOfClass = itemView.findViewById(R.id.item_model_teacherOfClass);
            ivTeacherPic = itemView.findViewById(R.id.item_model_teacherPic);
            ivOverflow = itemView.findViewById(R.id.manage_teacher_overflow);
            tvTeacherDesignationl = itemView.findViewById(R.id.item_model_teacherDesignation);

            coloredView = itemView.findViewById(R.id.manageTeacherColouredView);
        }

        /**
         * Fills one row and attaches the overflow listener. The stripe colour is opaque and picked
         * at random on every bind; nextInt(255) gives 0 to 254, so no channel reaches 255, and a
         * row gets a new colour each time it is rebound, for example after scrolling back to it.
         */
        public void bindToPost(Teacher teacher, View.OnClickListener starClickListener) {
            tvTeacherName.setText(teacher.getName());
            tvTeacherEmpId.setText(teacher.getId());
            tvTeacherOfClass.setText(teacher.getClassTeacher());
            GlideUtil
                    .loadProfileIcon(teacher.getPicUrl(), ivTeacherPic);
            tvTeacherDesignationl.setText(teacher.getDesignation());
            ivOverflow.setOnClickListener(starClickListener);

            Random random = new Random();
            int alpha = 255;
            int red = random.nextInt(255);
            int green = random.nextInt(255);
            int blue = random.nextInt(255);
            coloredView.setBackgroundColor(Color.argb(alpha, red, green, blue));
        }
    }

}
