// Stand-in for recyclerview-animators' ScaleInAnimator (jp.wasabeef.recyclerview.animators). Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.view.View;
import android.view.animation.Interpolator;

/** Added items grow from nothing about their centre; removed items leave the same way. */
public class ScaleInAnimator extends BaseItemAnimator {
    public ScaleInAnimator() {
        this(null);
    }

    public ScaleInAnimator(Interpolator interpolator) {
        super(interpolator);
    }

    @Override void hide(View item, Pose pose) {
        pose.scale(0);
    }
}
