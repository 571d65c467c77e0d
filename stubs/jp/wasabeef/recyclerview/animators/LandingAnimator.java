// Stand-in for recyclerview-animators' LandingAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items fade in while shrinking from 1.5x size onto their place; removed items leave the same way. */
public class LandingAnimator extends BaseItemAnimator {
    public LandingAnimator() {
        this(null);
    }

    public LandingAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.alpha = 0;
        pose.scale(1.5f);
    }
}
