package info.infinity.shps.login_module;

import android.os.Bundle;

/**
 * Administrator sign-in: the AdminSignUp screen, but it signs in to an existing account before the
 * same admin-password confirmation; its link leads to AdminSignUp.
 */
public class AdminLogin extends AdminSignUp {

    @Override
    protected void createUser() {
        // Signs in to the existing account instead of creating one, then goes on to the
        // administrator module.
        SignInHelper.signIn(this, strEmail, strPassword, new Runnable() {
            @Override
            public void run() {
                gotoAdministratorModule();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the sign-up screen first; its buttons are relabelled only after
        // that.
        super.onCreate(savedInstanceState);
        SignInHelper.setUpButtons(this, btnSignUp, btnSignIn, AdminSignUp.class);
    }
}
