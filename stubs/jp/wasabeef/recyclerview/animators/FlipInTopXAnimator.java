// Stand-in for recyclerview-animators' FlipInTopXAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items flip in about the X axis, top edge first; removed items leave the same way. */
public class FlipInTopXAnimator extends BaseItemAnimator {
    public FlipInTopXAnimator() {
        this(null);
    }

    public FlipInTopXAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.rotationX = -90;
    }
}
