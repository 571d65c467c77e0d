// Stand-in for recyclerview-animators' ScaleInRightAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items grow from nothing about their right edge; removed items leave the same way. */
public class ScaleInRightAnimator extends BaseItemAnimator {
    public ScaleInRightAnimator() {
        this(null);
    }

    public ScaleInRightAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.scale(0);
        pose.pivotX = 1;
        pose.pivotY = .5f;
    }
}
