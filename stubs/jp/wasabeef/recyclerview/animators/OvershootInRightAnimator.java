// Stand-in for recyclerview-animators' OvershootInRightAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/** Added items slide in from the right edge of the screen, overshooting a little; removed items leave the same way. */
public class OvershootInRightAnimator extends BaseItemAnimator {
    /**
     * Unlike the library, this stub has no constructor that takes an overshoot tension.
     */
    public OvershootInRightAnimator() {
        super(new OvershootInterpolator());
    }

    @Override void hide(View item, Pose pose) {
        pose.translationX = item.getRootView().getWidth();
    }
}
