package info.infinity.shps;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the full-screen login screens (LoginAs, AdminSignUp, SetStudentRollNumber).
 */
public class BaseActivity extends AppCompatActivity {
}
