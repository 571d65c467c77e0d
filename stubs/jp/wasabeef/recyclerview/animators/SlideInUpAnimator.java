// Stand-in for recyclerview-animators' SlideInUpAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items slide up into place from one item height below; removed items leave the same way. */
public class SlideInUpAnimator extends BaseItemAnimator {
    public SlideInUpAnimator() {
        this(null);
    }

    public SlideInUpAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.translationY = item.getHeight();
    }
}
