// Stand-in for recyclerview-animators' FadeInRightAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items fade in moving left from a quarter of their width to the right; removed items leave the same way. */
public class FadeInRightAnimator extends BaseItemAnimator {
    public FadeInRightAnimator() {
        this(null);
    }

    public FadeInRightAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.alpha = 0;
        pose.translationX = item.getWidth() * .25f;
    }
}
