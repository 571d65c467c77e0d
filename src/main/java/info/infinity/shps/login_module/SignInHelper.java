package info.infinity.shps.login_module;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import info.infinity.shps.R;
import info.infinity.shps.customfonts.MyTextView;

/**
 * What the sign-in screens (TeacherLogin, AdminLogin) change on the sign-up screens they extend: the
 * main button signs in to an existing account and the link leads to the sign-up screen.
 */
class SignInHelper {

    /**
     * The main button is relabelled as sign-in, and the link opens signUpActivity in place of this
     * screen.
     */
    static void setUpButtons(final Activity activity, MyTextView btnSignUp, MyTextView btnSignIn, final Class<?> signUpActivity) {
        btnSignUp.setText(R.string.sign_in);
        btnSignIn.setText(R.string.new_here_sign_up);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, signUpActivity));
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                // The sign-in screen is finished, so Back from sign-up does not return to it.
                activity.finish();
            }
        });
    }

    /**
     * Signs in with FirebaseAuth; runs onSignedIn on success, else shows the error message.
     */
    static void signIn(final Activity activity, String email, String password, final Runnable onSignedIn) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            onSignedIn.run();
                        } else {
                            // A failed task carries its exception, and its message is shown as it
                            // is.
                            Toast.makeText(activity, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
