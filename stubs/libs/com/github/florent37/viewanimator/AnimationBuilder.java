// Stand-in for ViewAnimator (florent37): the property changes, duration and easing for a group of views; andAnimate adds
// views that run alongside, thenAnimate views that run after this step.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final ViewAnimator animator;
    private final View[] views;
    final int step;
    private final List<String> properties = new ArrayList<>();
    private final List<float[]> values = new ArrayList<>();
    private long duration = 300;
    private boolean accelerate;

    AnimationBuilder(ViewAnimator animator, View[] views, int step) {
        this.animator = animator;
        this.views = views;
        this.step = step;
    }

    public AnimationBuilder alpha(float... v) { return property("alpha", v); }
    public AnimationBuilder scaleX(float... v) { return property("scaleX", v); }
    public AnimationBuilder scaleY(float... v) { return property("scaleY", v); }
    public AnimationBuilder translationX(float... v) { return property("translationX", v); }
    public AnimationBuilder fadeIn() { return alpha(0f, 1f); }
    public AnimationBuilder fadeOut() { return alpha(1f, 0f); }
    public AnimationBuilder pulse() { return scaleX(1f, 1.1f, 1f).scaleY(1f, 1.1f, 1f); }
    public AnimationBuilder duration(long milliseconds) { duration = milliseconds; return this; }
    public AnimationBuilder accelerate() { accelerate = true; return this; }
    public AnimationBuilder andAnimate(View... more) { return animator.add(more, step); }
    public AnimationBuilder thenAnimate(View... more) { return animator.add(more, step + 1); }
    public AnimationBuilder onStart(AnimationListener.Start listener) { animator.start = listener; return this; }
    public AnimationBuilder onStop(AnimationListener.Stop listener) { animator.stop = listener; return this; }
    public ViewAnimator start() { return animator.start(); }

    private AnimationBuilder property(String name, float[] v) {
        properties.add(name);
        values.add(v);
        return this;
    }

    List<Animator> build() {
        List<Animator> list = new ArrayList<>();
        for (View view : views) {
            if (view == null) continue;
            for (int i = 0; i < properties.size(); i++) {
                ObjectAnimator a = ObjectAnimator.ofFloat(view, properties.get(i), values.get(i));
                a.setDuration(duration);
                if (accelerate) a.setInterpolator(new AccelerateInterpolator());
                list.add(a);
            }
        }
        return list;
    }
}
