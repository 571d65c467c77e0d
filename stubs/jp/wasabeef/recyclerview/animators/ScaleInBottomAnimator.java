// Stand-in for recyclerview-animators' ScaleInBottomAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items grow from nothing about their bottom edge; removed items leave the same way. */
public class ScaleInBottomAnimator extends BaseItemAnimator {
    public ScaleInBottomAnimator() {
        this(null);
    }

    public ScaleInBottomAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.scale(0);
        pose.pivotX = .5f;
        pose.pivotY = 1;
    }
}
