package info.infinity.shps.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import info.infinity.shps.R;

import java.util.Random;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;
import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;
import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;
import jp.wasabeef.recyclerview.animators.FadeInRightAnimator;
import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;
import jp.wasabeef.recyclerview.animators.FlipInBottomXAnimator;
import jp.wasabeef.recyclerview.animators.FlipInTopXAnimator;
import jp.wasabeef.recyclerview.animators.LandingAnimator;
import jp.wasabeef.recyclerview.animators.OvershootInLeftAnimator;
import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;
import jp.wasabeef.recyclerview.animators.ScaleInAnimator;
import jp.wasabeef.recyclerview.animators.ScaleInBottomAnimator;
import jp.wasabeef.recyclerview.animators.ScaleInLeftAnimator;
import jp.wasabeef.recyclerview.animators.ScaleInRightAnimator;
import jp.wasabeef.recyclerview.animators.ScaleInTopAnimator;
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator;
import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;
import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Static helpers that either start a one-off animation on a single view or install a randomly
 * chosen item animator on a RecyclerView. The class has no fields, so calls share no state and may
 * come in any order. The per-view effects are described at each method.
 */
public class MyAnimUtils {

    /**
     * Loads the bounce XML animation with the given Context and plays it on targetView through the
     * view animation system. That system changes how the view is drawn but not its layout bounds
     * or touch area. The interpolator set below replaces whichever one the XML resource declares,
     * so timing changes belong in the MyBounceInterpolator arguments rather than in the resource.
     */
    public static void bounceAnim(Context mContext,View targetView) {
        // The animation is loaded afresh on each call, so two views bounced at the same time get
        // separate Animation instances and do not share timing state.
        final Animation  myAnim = AnimationUtils.loadAnimation(mContext, R.anim.bounce);

        // Use custom animation interpolator to achieve the bounce effect
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        // This must happen before startAnimation below to take effect on this run. The two
        // arguments, 0.2 and 20, go straight to MyBounceInterpolator, and their effect is decided
        // in that class.
        myAnim.setInterpolator(interpolator);
        // Animate the view
        targetView.startAnimation(myAnim);
    }

    /**
     * Drops targetView from 20 pixels above its layout position down onto it, taking
     * durationMillis per cycle, and repeats with no end. The ObjectAnimator is neither returned
     * nor stored, so this method gives the caller no handle to stop it later. Example:
     * durationMillis 400 gives a 400 ms fall from translationY -20 to 0. The view then jumps back
     * to -20 and falls again, cycle after cycle.
     */
    public static void objectAnimatorBounce(View targetView, long durationMillis) {
        // translationY is an offset in pixels from the laid-out position. So -20f starts the view
        // above where the layout placed it and 0f ends exactly on that spot, whatever translation
        // the view had before.
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "translationY", -20f, 0f);
        animY.setDuration(durationMillis);
        // Each fall starts slowly, is fastest in the middle and slows again just before the view
        // reaches its layout position.
        animY.setInterpolator(new AccelerateDecelerateInterpolator());
        // INFINITE keeps the animator cycling for as long as it runs. No repeat mode is set, so
        // the default restart mode applies: each cycle begins again at -20 instead of reversing
        // back up.
        animY.setRepeatCount(ObjectAnimator.INFINITE);
        // ObjectAnimator can only run on a thread with a Looper, so this is normally called from
        // the UI thread that owns targetView.
        animY.start();
    }

    /**
     * Grows targetView along both axes together and then shrinks it back, in a single call lasting
     * about 620 ms.
     */
    public static void pulseAnimation(View targetView) {// 1.0 To 1.2

        // Each property gets only one value, so the animator reads the start value from the view
        // at the moment it starts. A view at scale 1.0 pulses to 1.2, a view at 0.5 grows from
        // 0.5, and a view already at 1.2 shows no visible change. Scaling is about the view's
        // pivot, which by default is its centre.
        ObjectAnimator animatorScaleX = ObjectAnimator.ofPropertyValuesHolder(targetView,
                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        // 310 ms covers the way out; the single repeat below adds another 310 ms for the way back.
        animatorScaleX.setDuration(310);
        // One repeat means two passes in total. Example: from scale 1.0 the view reaches 1.2 at
        // 310 ms and is back at 1.0 at 620 ms.
        animatorScaleX.setRepeatCount(1);
        // With REVERSE the second pass runs from 1.2 back to the start value, so the view ends at
        // the scale it began with. The restart mode would instead replay start to 1.2 and leave
        // the view enlarged.
        animatorScaleX.setRepeatMode(ObjectAnimator.REVERSE);
        animatorScaleX.start();
    }

    /**
     * Plays the shake XML animation on targetView, taking the Context from the view itself so
     * callers need not pass one. Unlike bounceAnim, no interpolator is set here, so the timing
     * comes entirely from the resource.
     */
    public static void shakeView(final View targetView) {
        final Animation myAnim = AnimationUtils.loadAnimation(targetView.getContext(), R.anim.shake);
        // A view holds one Animation at a time. Starting this one replaces any animation that this
        // method or bounceAnim started earlier on the same view.
        targetView.startAnimation(myAnim);

    }

    //****************** Random Atomation **********************

    public static void randomRecyclerViewAnimations(RecyclerView rV_randomAnimation) {
        // Installs one of a fixed set of item animators, picked at random, on the given
        // RecyclerView. Every choice gets the same timing: 500 ms to add or remove an item and 200
        // ms to change or move one. A new Random is created on each call, so successive calls draw
        // independently. The choice only shows on later changes reported through the adapter's
        // notifyItem calls.
        Random rand = new Random();
        // nextInt(18) returns a value from 0 to 17 with equal chance, so each of the cases 0 to 17
        // is picked about once in eighteen calls. Example: a draw of 5 installs LandingAnimator.
        int randomInt = rand.nextInt(18);

        // Every case follows the same steps: build the new animator, install it, then set its
        // durations through getItemAnimator().
        switch (randomInt) {
            // Draw 0. LinearOutSlowInInterpolator starts fast and eases to a stop. It is handed to
            // the animator's constructor, and every case from 0 to 16 builds a fresh instance of
            // it, so no interpolator object is shared between animators.
            case 0:
                FadeInAnimator fadeInAnimator = new FadeInAnimator(new LinearOutSlowInInterpolator());
                // Installing here replaces whatever item animator the RecyclerView held before,
                // whether the platform default or one from an earlier call.
                rV_randomAnimation.setItemAnimator(fadeInAnimator);
                // These durations go to the animator the RecyclerView holds at this moment, which
                // is the one just installed.
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                // Remove matches add at 500 ms, so items leave as slowly as they arrive.
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                // Change and move use the shorter 200 ms, less than half the time of an add or
                // remove. The values are in milliseconds, as with every duration setter in this
                // class.
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                // Each case ends with break. Without it, control would fall through into the next
                // case, and the later animator would replace the one just installed.
                break;
            case 1:
                FadeInDownAnimator fadeInDownAnimator = new FadeInDownAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(fadeInDownAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 2:
                FadeInUpAnimator fadeInUpAnimator = new FadeInUpAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(fadeInUpAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 3:
                FadeInLeftAnimator fadeInLeftAnimator = new FadeInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(fadeInLeftAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 4:
                FadeInRightAnimator fadeInRightAnimator = new FadeInRightAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(fadeInRightAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 5, the example above. Apart from the animator class, the code is the same as
            // case 0, so durations and interpolator match.
            case 5:
                LandingAnimator landingAnimator = new LandingAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(landingAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draws 6 to 10 build the scale-family animators, each with its own
            // LinearOutSlowInInterpolator and the same four durations.
            case 6:
                ScaleInAnimator scaleInAnimator = new ScaleInAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(scaleInAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 7:
                ScaleInTopAnimator scaleInTopAnimator = new ScaleInTopAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(scaleInTopAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 8:
                ScaleInBottomAnimator scaleInBottomAnimator = new ScaleInBottomAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(scaleInBottomAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 9:
                ScaleInLeftAnimator scaleInLeftAnimator = new ScaleInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(scaleInLeftAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 10:
                ScaleInRightAnimator scaleInRightAnimator = new ScaleInRightAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(scaleInRightAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draws 11 and 12 install the flip animators, with the same interpolator and timing as
            // the cases above.
            case 11:
                FlipInTopXAnimator flipInTopXAnimator = new FlipInTopXAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(flipInTopXAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 12:
                FlipInBottomXAnimator flipInBottomXAnimator = new FlipInBottomXAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(flipInBottomXAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draws 13 to 16 install the slide animators and follow the same four steps as every
            // other case.
            case 13:
                SlideInLeftAnimator slideInLeftAnimator = new SlideInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(slideInLeftAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 14:
                SlideInRightAnimator slideInRightAnimator = new SlideInRightAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(slideInRightAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 15:
                SlideInDownAnimator slideInDownAnimator = new SlideInDownAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(slideInDownAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 16:
                SlideInUpAnimator slideInUpAnimator = new SlideInUpAnimator(new LinearOutSlowInInterpolator());
                rV_randomAnimation.setItemAnimator(slideInUpAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 17. Unlike cases 0 to 16, no interpolator is passed to this constructor, so the
            // animator runs with its own default curve. The durations are still set below as in
            // the other cases.
            case 17:
                OvershootInLeftAnimator overshootInLeftAnimator = new OvershootInLeftAnimator();
                rV_randomAnimation.setItemAnimator(overshootInLeftAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 18:
                OvershootInRightAnimator overshootInRightAnimator = new OvershootInRightAnimator();
                rV_randomAnimation.setItemAnimator(overshootInRightAnimator);
                rV_randomAnimation.getItemAnimator().setAddDuration(500);
                rV_randomAnimation.getItemAnimator().setRemoveDuration(500);
                rV_randomAnimation.getItemAnimator().setChangeDuration(200);
                rV_randomAnimation.getItemAnimator().setMoveDuration(200);
                break;
        }


    }

    /**
     * Picks and installs an item animator on the given RecyclerView with the same draw, the same
     * case list and the same durations as randomRecyclerViewAnimations. The two methods draw
     * separately, so two lists set up one after the other usually end up with different animators.
     */
    public static void randomNewsFeedAnimations(RecyclerView rV_RandomNewsFeedAnimation) {
        // A fresh Random per call, as in the method above, so the result of one call has no
        // bearing on the next.
        Random rand = new Random();
        // The bound 18 yields 0 to 17, so cases 0 to 17 each come up about once in eighteen calls.
        // Example: a draw of 11 installs FlipInTopXAnimator.
        int randomInt = rand.nextInt(18);

        // Every case follows the same steps: build the animator, install it, then set the add,
        // remove, change and move durations through getItemAnimator().
        switch (randomInt) {
            // Draw 0: fade-in animator with LinearOutSlowInInterpolator. Add and remove take 500
            // ms; change and move take 200 ms.
            case 0:
                FadeInAnimator fadeInAnimator = new FadeInAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(fadeInAnimator);
                // getItemAnimator() returns the animator installed on the line above, so these
                // four calls tune that new instance and not one set earlier.
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                // Without this break, control would fall through to case 1 and overwrite the
                // fade-in animator with FadeInDownAnimator.
                break;
            case 1:
                FadeInDownAnimator fadeInDownAnimator = new FadeInDownAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(fadeInDownAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 2:
                FadeInUpAnimator fadeInUpAnimator = new FadeInUpAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(fadeInUpAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 3:
                FadeInLeftAnimator fadeInLeftAnimator = new FadeInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(fadeInLeftAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 4:
                FadeInRightAnimator fadeInRightAnimator = new FadeInRightAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(fadeInRightAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 5, LandingAnimator, with the same constructor interpolator and timing as its
            // neighbours.
            case 5:
                LandingAnimator landingAnimator = new LandingAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(landingAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 6:
                ScaleInAnimator scaleInAnimator = new ScaleInAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(scaleInAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 7:
                ScaleInTopAnimator scaleInTopAnimator = new ScaleInTopAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(scaleInTopAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 8:
                ScaleInBottomAnimator scaleInBottomAnimator = new ScaleInBottomAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(scaleInBottomAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 9:
                ScaleInLeftAnimator scaleInLeftAnimator = new ScaleInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(scaleInLeftAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 10:
                ScaleInRightAnimator scaleInRightAnimator = new ScaleInRightAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(scaleInRightAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draws 11 and 12 choose between the two flip animators, each built with its own
            // LinearOutSlowInInterpolator.
            case 11:
                FlipInTopXAnimator flipInTopXAnimator = new FlipInTopXAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(flipInTopXAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 12:
                FlipInBottomXAnimator flipInBottomXAnimator = new FlipInBottomXAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(flipInBottomXAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draws 13 to 16 choose among the slide animators, following the same four steps as
            // each other case.
            case 13:
                SlideInLeftAnimator slideInLeftAnimator = new SlideInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(slideInLeftAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 14:
                SlideInRightAnimator slideInRightAnimator = new SlideInRightAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(slideInRightAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 15:
                SlideInDownAnimator slideInDownAnimator = new SlideInDownAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(slideInDownAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 16:
                SlideInUpAnimator slideInUpAnimator = new SlideInUpAnimator(new LinearOutSlowInInterpolator());
                rV_RandomNewsFeedAnimation.setItemAnimator(slideInUpAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 17 is the one case in the reachable range that passes no interpolator, leaving
            // the animator's built-in curve in place.
            case 17:
                OvershootInLeftAnimator overshootInLeftAnimator = new OvershootInLeftAnimator();
                rV_RandomNewsFeedAnimation.setItemAnimator(overshootInLeftAnimator);
                // The same 500/500/200/200 ms timing is applied here as in every other case, so
                // the only difference is the animation style.
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
            case 18:
                OvershootInRightAnimator overshootInRightAnimator = new OvershootInRightAnimator();
                rV_RandomNewsFeedAnimation.setItemAnimator(overshootInRightAnimator);
                rV_RandomNewsFeedAnimation.getItemAnimator().setAddDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setRemoveDuration(500);
                rV_RandomNewsFeedAnimation.getItemAnimator().setChangeDuration(200);
                rV_RandomNewsFeedAnimation.getItemAnimator().setMoveDuration(200);
                break;
        }


    }

    /**
     * Installs a randomly chosen item animator on the given RecyclerView with the same durations
     * as the two methods above. Its case list leaves out draws 7 to 10, and its bound is larger.
     * As a result, some calls change nothing, and the RecyclerView keeps whatever item animator it
     * already had.
     */
    public static void searchableRecyclerAnimations(RecyclerView rV_searchTranslator) {
        // A fresh Random per call, so repeated calls draw independently.
        Random rand = new Random();
        // nextInt(24) returns 0 to 23. Cases exist for 0 to 6 and 11 to 18, which is 15 values, so
        // a call installs a new animator with a chance of 15 in 24. Example: a draw of 9 or 20
        // matches no case, and the switch is skipped. A draw of 13 installs SlideInLeftAnimator.
        int randomInt = rand.nextInt(24);

        // A draw that matches no case runs nothing here. This method never installs a default, and
        // no timing is changed for the animator already present.
        switch (randomInt) {
            // Draw 0: fade-in with LinearOutSlowInInterpolator. Add and remove take 500 ms; change
            // and move take 200 ms.
            case 0:
                FadeInAnimator fadeInAnimator = new FadeInAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(fadeInAnimator);
                // These calls reach the animator installed on the line above through
                // getItemAnimator(), so they configure that new instance.
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 1:
                FadeInDownAnimator fadeInDownAnimator = new FadeInDownAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(fadeInDownAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 2:
                FadeInUpAnimator fadeInUpAnimator = new FadeInUpAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(fadeInUpAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 3:
                FadeInLeftAnimator fadeInLeftAnimator = new FadeInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(fadeInLeftAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 4:
                FadeInRightAnimator fadeInRightAnimator = new FadeInRightAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(fadeInRightAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 5:
                LandingAnimator landingAnimator = new LandingAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(landingAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 6 is the last case before the gap. Draws 7 to 10 fall through the switch
            // without matching anything.
            case 6:
                ScaleInAnimator scaleInAnimator = new ScaleInAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(scaleInAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 11 resumes the case list with the flip animators, using the same interpolator
            // and timing as the cases above.
            case 11:
                FlipInTopXAnimator flipInTopXAnimator = new FlipInTopXAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(flipInTopXAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 12:
                FlipInBottomXAnimator flipInBottomXAnimator = new FlipInBottomXAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(flipInBottomXAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            // Draws 13 to 16 install the slide animators, with the same four steps as every other
            // case.
            case 13:
                SlideInLeftAnimator slideInLeftAnimator = new SlideInLeftAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(slideInLeftAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 14:
                SlideInRightAnimator slideInRightAnimator = new SlideInRightAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(slideInRightAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 15:
                SlideInDownAnimator slideInDownAnimator = new SlideInDownAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(slideInDownAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            case 16:
                SlideInUpAnimator slideInUpAnimator = new SlideInUpAnimator(new LinearOutSlowInInterpolator());
                rV_searchTranslator.setItemAnimator(slideInUpAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 17: no interpolator is passed, so the animator uses its own default curve,
            // unlike cases 0 to 16.
            case 17:
                OvershootInLeftAnimator overshootInLeftAnimator = new OvershootInLeftAnimator();
                rV_searchTranslator.setItemAnimator(overshootInLeftAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
            // Draw 18: as in case 17, no interpolator is passed to the constructor. The durations
            // are set in the same order and to the same values as in every other case.
            case 18:
                OvershootInRightAnimator overshootInRightAnimator = new OvershootInRightAnimator();
                rV_searchTranslator.setItemAnimator(overshootInRightAnimator);
                rV_searchTranslator.getItemAnimator().setAddDuration(500);
                rV_searchTranslator.getItemAnimator().setRemoveDuration(500);
                rV_searchTranslator.getItemAnimator().setChangeDuration(200);
                // Move gets 200 ms like change, half a second shorter than add and remove,
                // matching every other case in the class.
                rV_searchTranslator.getItemAnimator().setMoveDuration(200);
                break;
        }


    }


}
