/*
 * Shows the homework screen as a one-page ViewPager whose adapter serves a single
 * RecentHomeworkFragment, titled with the homework string. The activity implements the
 * reminder-bell callback because HomeworkListFragment casts its host context to that interface in
 * onAttach. Pressing back finishes the activity with a fade.
 */
package info.infinity.shps.student_module.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import info.infinity.shps.R;

public class AccessHomework extends AppCompatActivity implements HomeworkListFragment.onReminderBellSelected {

    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_homework);
        setTitle(getResources().getString(R.string.title_homework));

        // firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The fragment is built once, when the adapter is built, and getItem returns that same
        // instance. mFragments and mFragmentNames are indexed in parallel, so a new page needs an
        // entry in both arrays.
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            private final Fragment[] mFragments = new Fragment[]{ new RecentHomeworkFragment()};
            private final String[] mFragmentNames = new String[] {
                    getString(R.string.homework)};

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentNames[position];
            }
        };
        // set up the viewpager
        mViewPager = findViewById(R.id.homework_container);
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This comes after super.onBackPressed so the fade replaces the default exit animation of
        // the finishing activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void setReminder(String homework) {
    }
}
