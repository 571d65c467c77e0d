// Stand-in for recyclerview-animators' FlipInBottomXAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items flip in about the X axis, bottom edge first; removed items leave the same way. */
public class FlipInBottomXAnimator extends BaseItemAnimator {
    public FlipInBottomXAnimator() {
        this(null);
    }

    public FlipInBottomXAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.rotationX = 90;
    }
}
