// Stand-in for recyclerview-animators (jp.wasabeef.recyclerview.animators): shared base of the item animators. Not the library's code.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Added items move from a hidden pose (given by the subclass) to their normal look; removed items move
 * from their normal look to the hidden pose, then are reset. Uses the add/remove durations and the
 * interpolator given (null: the platform default). Moves and changes are DefaultItemAnimator's.
 * Adds wait for the removals of the same pass to finish.
 */
abstract class BaseItemAnimator extends DefaultItemAnimator {
    /** View properties of the hidden pose; pivots are fractions of the item's size (NaN: unchanged). */
    static final class Pose {
        float alpha = 1, translationX, translationY, scaleX = 1, scaleY = 1, rotationX;
        float pivotX = Float.NaN, pivotY = Float.NaN;

        Pose scale(float s) {
            scaleX = s;
            scaleY = s;
            return this;
        }
    }

    private final Interpolator interpolator;
    private final Map<ViewHolder, Pose> pendingAdds = new LinkedHashMap<>(), pendingRemoves = new LinkedHashMap<>();
    private final Map<ViewHolder, Animator> running = new HashMap<>();

    BaseItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Fills in how {@code item} looks before it is added and after it is removed. */
    abstract void hide(View item, Pose pose);

    @Override public boolean animateAdd(ViewHolder holder) {
        endAnimation(holder);
        Pose pose = pose(holder.itemView);
        apply(holder.itemView, pose, 0);
        pendingAdds.put(holder, pose);
        return true;
    }

    @Override public boolean animateRemove(ViewHolder holder) {
        endAnimation(holder);
        pendingRemoves.put(holder, pose(holder.itemView));
        return true;
    }

    @Override public void runPendingAnimations() {
        super.runPendingAnimations();
        // DefaultItemAnimator starts adds after removals, moves and changes. Here adds wait only
        // for removals. Moves go to DefaultItemAnimator, which has no removals pending, so they
        // start at once.
        long addDelay = pendingRemoves.isEmpty() ? 0 : getRemoveDuration();
        for (Map.Entry<ViewHolder, Pose> e : drain(pendingRemoves)) start(e.getKey(), e.getValue(), false, 0);
        for (Map.Entry<ViewHolder, Pose> e : drain(pendingAdds)) start(e.getKey(), e.getValue(), true, addDelay);
    }

    @Override public void endAnimation(ViewHolder holder) {
        Animator animator = running.get(holder);
        if (animator != null) animator.end(); // its listener resets the view and reports the end
        Pose pose = pendingAdds.remove(holder);
        if (pose != null) {
            apply(holder.itemView, pose, 1);
            dispatchAddFinished(holder);
        }
        pose = pendingRemoves.remove(holder);
        if (pose != null) {
            apply(holder.itemView, pose, 1);
            dispatchRemoveFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override public void endAnimations() {
        for (Animator animator : new ArrayList<>(running.values())) animator.end();
        for (Map.Entry<ViewHolder, Pose> e : drain(pendingRemoves)) {
            apply(e.getKey().itemView, e.getValue(), 1);
            dispatchRemoveFinished(e.getKey());
        }
        for (Map.Entry<ViewHolder, Pose> e : drain(pendingAdds)) {
            apply(e.getKey().itemView, e.getValue(), 1);
            dispatchAddFinished(e.getKey());
        }
        super.endAnimations();
    }

    @Override public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !running.isEmpty() || super.isRunning();
    }

    private void start(final ViewHolder holder, final Pose pose, final boolean add, long delay) {
        final View view = holder.itemView;
        final ValueAnimator animator = add ? ValueAnimator.ofFloat(0, 1) : ValueAnimator.ofFloat(1, 0);
        animator.setDuration(add ? getAddDuration() : getRemoveDuration());
        animator.setStartDelay(delay);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                apply(view, pose, (Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator a) {
                if (add) dispatchAddStarting(holder); else dispatchRemoveStarting(holder);
            }

            @Override public void onAnimationEnd(Animator a) {
                if (running.get(holder) != animator) return; // already reported
                running.remove(holder);
                apply(view, pose, 1); // normal look again, ready for reuse
                if (add) dispatchAddFinished(holder); else dispatchRemoveFinished(holder);
                if (!isRunning()) dispatchAnimationsFinished();
            }
        });
        running.put(holder, animator);
        animator.start();
    }

    private Pose pose(View view) {
        Pose pose = new Pose();
        hide(view, pose);
        return pose;
    }

    /** Sets the view between the hidden pose (f = 0) and its normal look (f = 1). */
    private static void apply(View v, Pose p, float f) {
        if (!Float.isNaN(p.pivotX)) v.setPivotX(p.pivotX * v.getWidth());
        if (!Float.isNaN(p.pivotY)) v.setPivotY(p.pivotY * v.getHeight());
        v.setAlpha(p.alpha + (1 - p.alpha) * f);
        v.setTranslationX(p.translationX * (1 - f));
        v.setTranslationY(p.translationY * (1 - f));
        v.setScaleX(p.scaleX + (1 - p.scaleX) * f);
        v.setScaleY(p.scaleY + (1 - p.scaleY) * f);
        v.setRotationX(p.rotationX * (1 - f));
        if (f == 1 && (!Float.isNaN(p.pivotX) || !Float.isNaN(p.pivotY))) {
            v.setPivotX(v.getWidth() / 2f); // back to the centre, the default pivot
            v.setPivotY(v.getHeight() / 2f);
        }
    }

    private static <K, V> ArrayList<Map.Entry<K, V>> drain(Map<K, V> map) {
        ArrayList<Map.Entry<K, V>> entries = new ArrayList<>();
        for (Map.Entry<K, V> e : map.entrySet()) entries.add(new java.util.AbstractMap.SimpleEntry<>(e));
        map.clear();
        return entries;
    }
}
