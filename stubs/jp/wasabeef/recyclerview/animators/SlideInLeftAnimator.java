// Stand-in for recyclerview-animators' SlideInLeftAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items slide in from beyond the left edge of the screen; removed items leave the same way. */
public class SlideInLeftAnimator extends BaseItemAnimator {
    public SlideInLeftAnimator() {
        this(null);
    }

    public SlideInLeftAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.translationX = -item.getRootView().getWidth();
    }
}
