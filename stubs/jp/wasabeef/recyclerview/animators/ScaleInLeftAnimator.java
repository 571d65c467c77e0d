// Stand-in for recyclerview-animators' ScaleInLeftAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items grow from nothing about their left edge; removed items leave the same way. */
public class ScaleInLeftAnimator extends BaseItemAnimator {
    public ScaleInLeftAnimator() {
        this(null);
    }

    public ScaleInLeftAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.scale(0);
        pose.pivotX = 0;
        pose.pivotY = .5f;
    }
}
