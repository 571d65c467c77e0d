// Stand-in for recyclerview-animators' FadeInLeftAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items fade in moving right from a quarter of their width to the left; removed items leave the same way. */
public class FadeInLeftAnimator extends BaseItemAnimator {
    public FadeInLeftAnimator() {
        this(null);
    }

    public FadeInLeftAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.alpha = 0;
        pose.translationX = -item.getWidth() * .25f;
    }
}
