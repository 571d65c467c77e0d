// Stand-in for recyclerview-animators' FadeInAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items fade in and out; removed items leave the same way. */
public class FadeInAnimator extends BaseItemAnimator {
    public FadeInAnimator() {
        this(null);
    }

    public FadeInAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.alpha = 0;
    }
}
