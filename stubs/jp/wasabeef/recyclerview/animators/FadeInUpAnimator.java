// Stand-in for recyclerview-animators' FadeInUpAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items fade in moving up from a quarter of their height below; removed items leave the same way. */
public class FadeInUpAnimator extends BaseItemAnimator {
    public FadeInUpAnimator() {
        this(null);
    }

    public FadeInUpAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.alpha = 0;
        pose.translationY = item.getHeight() * .25f;
    }
}
