// Stand-in for recyclerview-animators' OvershootInLeftAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/** Added items slide in from the left edge of the screen, overshooting a little; removed items leave the same way. */
public class OvershootInLeftAnimator extends BaseItemAnimator {
    /**
     * Unlike the library, this stub has no constructor that takes an overshoot tension.
     */
    public OvershootInLeftAnimator() {
        super(new OvershootInterpolator());
    }

    @Override void hide(View item, Pose pose) {
        pose.translationX = -item.getRootView().getWidth();
    }
}
