// Stand-in for recyclerview-animators' SlideInRightAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items slide in from beyond the right edge of the screen; removed items leave the same way. */
public class SlideInRightAnimator extends BaseItemAnimator {
    public SlideInRightAnimator() {
        this(null);
    }

    public SlideInRightAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.translationX = item.getRootView().getWidth();
    }
}
