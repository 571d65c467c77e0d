// Stand-in for recyclerview-animators' FadeInDownAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items fade in moving down from a quarter of their height above; removed items leave the same way. */
public class FadeInDownAnimator extends BaseItemAnimator {
    public FadeInDownAnimator() {
        this(null);
    }

    public FadeInDownAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.alpha = 0;
        pose.translationY = -item.getHeight() * .25f;
    }
}
