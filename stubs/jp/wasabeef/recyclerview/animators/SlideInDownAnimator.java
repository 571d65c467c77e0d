// Stand-in for recyclerview-animators' SlideInDownAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items slide down into place from one item height above; removed items leave the same way. */
public class SlideInDownAnimator extends BaseItemAnimator {
    public SlideInDownAnimator() {
        this(null);
    }

    public SlideInDownAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.translationY = -item.getHeight();
    }
}
