package info.infinity.shps.login_module;

import android.content.Intent;
import android.os.Bundle;

import info.infinity.shps.R;
import info.infinity.shps.faculty_module.FacultyModule;
import info.infinity.shps.teacher_sqlite_db.TeacherSQLiteHandler;
import info.infinity.shps.teacher_sqlite_db.TeacherSessionManager;

/**
 * Teacher sign-in: the TeacherSignUp screen and checks, but it signs in to an existing account,
 * saves the teacher session and opens FacultyModule; its link leads to TeacherSignUp.
 */
public class TeacherLogin extends TeacherSignUp {

    @Override
    protected void createUser() {
        SignInHelper.signIn(this, strEmail, strPassword, new Runnable() {
            @Override
            public void run() {
                // The teacher session is marked signed in, and the account is stored in the
                // teacher database, not the student one.
                new TeacherSessionManager(getApplicationContext()).setLogin(true);
                new TeacherSQLiteHandler(getApplicationContext()).addUser(strEmail, strPassword);
                startActivity(new Intent(TeacherLogin.this, FacultyModule.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                // Finished so that Back from FacultyModule does not return to the sign-in screen.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInHelper.setUpButtons(this, btnSignUp, btnSignIn, TeacherSignUp.class);
    }
}
