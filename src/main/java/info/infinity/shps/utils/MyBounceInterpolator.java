package info.infinity.shps.utils;

import android.view.animation.Interpolator;

/**
 * A damped oscillation: the value overshoots 1 and settles, which makes a view bounce.
 */
public class MyBounceInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Starts at 0, because 1 - e^0·cos 0 = 0. Where the cosine goes negative the value rises
        // above 1. A larger amplitude slows the decay, so more swings stay visible.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
