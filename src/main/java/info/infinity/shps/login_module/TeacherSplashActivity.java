package info.infinity.shps.login_module;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import info.infinity.shps.R;
import info.infinity.shps.faculty_module.FacultyModule;
import info.infinity.shps.utils.MyAnimUtils;

/**
 * Splash screen. The logo pulse and background reveal start after 800 ms. The next screen opens
 * after 2000 ms. The two timers are independent and both start in onCreate.
 */
public class TeacherSplashActivity extends Activity {

    private Context context;
    private ImageView logo;


    /**
     * startNextActivity method will start the next activity (FacultyModule here) after 2 seconds
     */
    private void startNextActivity() {
        // Delay for 2 second and then start the next activity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getNextActivity is called at run time, so a subclass override decides the
                // target.
                Intent i = new Intent(context, getNextActivity());
                startActivity(i);
                finish();
                // Called after finish, so the fade pair applies to this screen's exit.
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        }, 2000);


    }

    /**
     * The screen shown after the splash; StudentSplashActivity overrides it
     */
    protected Class<?> getNextActivity() {
        return FacultyModule.class;
    }

    /**
     * startRevealAnimation method will pulse the logo and will start
     * the circular reveal animation of the background layout
     */
    private void startRevealAnimation() {
        // Background view
        final View view = findViewById(R.id.backgroundLayout);
        MyAnimUtils.pulseAnimation(logo);
        // Circular reveal needs API 21. Older devices just show the background without animation.
        if (Build.VERSION.SDK_INT >= 21) {
            // get the center for the clipping circle
            int cx = (view.getLeft() + view.getRight()) / 2;
            int cy = (view.getTop() + view.getBottom()) / 2;
            // get the final radius for the clipping circle
            int finalRadius = Math.max(view.getWidth(), view.getHeight());
            // create the animator for this view (the start radius is zero)
            Animator anim = null;
            // If the reveal cannot be created, anim stays null and the view is simply made
            // visible.
            try {
                anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, (float) finalRadius);
            }catch (IllegalStateException ise){}
            // make the view visible and start the animation
            view.setVisibility(View.VISIBLE);
            if (anim != null) {
                anim.start();
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_opening_splash);
        context = this;
        logo = findViewById(R.id.logo);
        // Deferred so the background view has been laid out. Before layout its bounds are zero,
        // and the reveal radius would be 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRevealAnimation();
            }
        }, 800);

        // Start the next Activity
        startNextActivity();


    }
}
