/*
 * Shows four tabbed video lists (Poems, Hindi, English, Maths) in a ViewPager and turns a tapped
 * item's key into a played video. Each fragment calls back into one of the four play methods
 * through its listener interface. Each play method reads
 * SHPS/<school>/DigitalVideoContent/<subject>/<key> from Firebase once, with the school taken from
 * MySharedPreferencesHelper at call time. If the node exists, it starts VideoContentPlayer with
 * the node's URL under the "VIDEO_URL" extra; otherwise it shows a short toast. The four methods
 * differ only in the subject segment, which must match the node the calling fragment lists from.
 */
package info.infinity.shps.student_module.digital_classroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Video;
import info.infinity.shps.utils.ToastUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements each fragment's callback interface; FourFragment.onAttach casts its host to
 * onFragmentFourSelected and throws ClassCastException if that fails, so dropping an interface
 * here breaks that tab on attach.
 */
public class DigitalClassroom extends AppCompatActivity
        implements FourFragment.onFragmentFourSelected,OneFragment.onPoemSelected,
        ThreeFragment.onFragmentThreeSelected,TwoFragment.onFragmentTwoSelected
{
    /**
     * Overwritten by every play method with the URL from its latest successful lookup, just before
     * the player is launched.
     */
    private String videoUrl;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Read by index 0 to 2 in setupTabIcons, which assigns them to the first three tabs in order.
     */
    private int[] tabIcons = {
            R.drawable.ic_call,
            R.drawable.ic_mail,
            R.drawable.ic_www
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which search this inflated layout.
        setContentView(R.layout.activity_digital_classroom);

        //Setting up the Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.digital_classroom));
        // The toolbar is hidden but stays registered as the support action bar, so
        // getSupportActionBar() below still returns it.
        toolbar.setVisibility(View.GONE);

        //enabling the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        // The adapter has to be on the pager before setupWithViewPager, because the tabs are built
        // from its page count and titles.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // One tab is created per adapter page, labelled with getPageTitle, in the order the
        // fragments were added.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Called by FourFragment with the tapped row's child key and looked up under "Maths".
     * addListenerForSingleValueEvent delivers one result and then detaches, so later edits to the
     * node don't relaunch the player.
     */
    @Override
    public void playFourFragmentVideo(String key) {

        String videoId = key;
        DatabaseReference mDatabase;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(this)).child("DigitalVideoContent").child("Maths").child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

            // exists() is false when no node has this key, for example if the video was removed
            // after the list loaded; the user then gets a toast instead of a player.
            if (dataSnapshot.exists()) {
                //we have found the data, now we will get the link to the video and start the next activity.
                Video video = dataSnapshot.getValue(Video.class);
                // Firebase maps the snapshot's children onto Video by field name; only the URL is
                // passed on to the player.
                videoUrl = video.getUrl();
                //we have got the video url
                Intent video_content_intent = new Intent(getApplicationContext(), VideoContentPlayer.class);
                // "VIDEO_URL" is the extra key the player reads, so the two sides must stay
                // identical.
                video_content_intent.putExtra("VIDEO_URL", videoUrl);
                startActivity(video_content_intent);
            }
            else
            {
                ToastUtility.shortToast(getApplicationContext(),getResources().getString(R.string.video_not_available));
            }
            }
            @Override
            public void onCancelled(DatabaseError databaseError){}
        });
    }

    /**
     * Same lookup and launch as playFourFragmentVideo, but under the "Poems" node; called from
     * OneFragment.
     */
    @Override
    public void playPoem(String videoKey) {
        String videoId = videoKey;
        DatabaseReference mDatabase;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(this)).child("DigitalVideoContent").child("Poems").child(videoId).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    //we have found the data, now we will get the link to the video and start the next activity.
                    Video video = dataSnapshot.getValue(Video.class);
                    videoUrl = video.getUrl();
                    //we have got the video url
                    Intent video_content_intent = new Intent(getApplicationContext(), VideoContentPlayer.class);
                    video_content_intent.putExtra("VIDEO_URL", videoUrl);
                    startActivity(video_content_intent);
                }
                else
                {
                    ToastUtility.shortToast(getApplicationContext(),getResources().getString(R.string.video_not_available));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Same lookup and launch as playFourFragmentVideo, but under the "English" node; called from
     * ThreeFragment.
     */
    @Override
    public void playThreeFragmentVideo(String key) {

        String videoId = key;
        DatabaseReference mDatabase;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(this)).child("DigitalVideoContent").child("English").child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    //we have found the data, now we will get the link to the video and start the next activity.
                    Video video = dataSnapshot.getValue(Video.class);
                    videoUrl = video.getUrl();
                    //we have got the video url
                    Intent video_content_intent = new Intent(getApplicationContext(), VideoContentPlayer.class);
                    video_content_intent.putExtra("VIDEO_URL", videoUrl);
                    startActivity(video_content_intent);
                }
                else
                {
                    ToastUtility.shortToast(getApplicationContext(),getResources().getString(R.string.video_not_available));
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError){}
        });
    }

    /**
     * Same lookup and launch as playFourFragmentVideo, but under the "Hindi" node; called from
     * TwoFragment.
     */
    @Override
    public void playTwoFragmentVideo(String key) {
        String videoId = key;
        DatabaseReference mDatabase;
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(this)).child("DigitalVideoContent").child("Hindi").child(videoId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    //we have found the data, now we will get the link to the video and start the next activity.
                    Video video = dataSnapshot.getValue(Video.class);
                    videoUrl = video.getUrl();
                    //we have got the video url
                    Intent video_content_intent = new Intent(getApplicationContext(), VideoContentPlayer.class);
                    video_content_intent.putExtra("VIDEO_URL", videoUrl);
                    startActivity(video_content_intent);
                }
                else
                {
                    ToastUtility.shortToast(getApplicationContext(),getResources().getString(R.string.video_not_available));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    //add the tab icons
    private void setupTabIcons() {
        // Valid only after setupWithViewPager has created the tabs, since getTabAt returns null
        // for an index with no tab.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }
    //now setup the view pager and tabs
    private void setupViewPager(ViewPager viewPager) {
        // FragmentPagerAdapter keeps each page's fragment in this manager once it has been
        // created.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Add order fixes the tab positions as 0 Poems, 1 Hindi, 2 English and 3 Maths; the
        // strings become the tab labels.
        adapter.addFragment(new OneFragment(), "Poems");
        adapter.addFragment(new TwoFragment(),"Hindi");
        adapter.addFragment(new ThreeFragment(),"English");
        adapter.addFragment(new FourFragment(),"Maths");
        viewPager.setAdapter(adapter);
    }
    //the adapter class for the pager view
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            // Returns the instance added in setupViewPager rather than building a new one;
            // position runs from 0 to getCount() - 1.
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        /**
         * All adds happen in setupViewPager before setAdapter, so the pager sees the full count
         * from the start.
         */
        public void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
