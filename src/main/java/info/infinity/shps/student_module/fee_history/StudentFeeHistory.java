/*
 * Hosts the fee history screen as a ViewPager. A FragmentPagerAdapter serves one
 * RecentFeeHistoryFragment from a fixed array, with its tab title taken from the fee_history
 * string. The fragment reads the roll number and school from preferences on its own.
 */
package info.infinity.shps.student_module.fee_history;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import info.infinity.shps.R;

public class StudentFeeHistory extends AppCompatActivity {

    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_fee_history);
        setTitle(getResources().getString(R.string.title_fee_history));

        // Read with "NULL" as the default when no roll number has been saved.
        String studRollNumber =
                PreferenceManager.getDefaultSharedPreferences(this).getString("prefRollnumber", "NULL");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Set up the pager for different fragments
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Fragments are created once along with the adapter, and getItem returns the same
            // instance for its index.
            private final Fragment[] mFragments = new Fragment[] {
                    new RecentFeeHistoryFragment()
            };
            // Titles match mFragments index by index, so both arrays must keep the same length.
            private final String[] mFragmentNames = new String[] {
                    getString(R.string.fee_history)
            };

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
        mViewPager = findViewById(R.id.container);
        // Attaching the adapter makes the pager create page 0, the recent fee history list.
        mViewPager.setAdapter(mPagerAdapter);
    }
}
