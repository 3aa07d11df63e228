// Stand-in for ViewAnimator (florent37): plays its builders through Android's animators, the builders of one step
// together and the steps one after another, and calls the start and stop listeners around the whole run.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final List<AnimationBuilder> builders = new ArrayList<>();
    AnimationListener.Start start;
    AnimationListener.Stop stop;

    private ViewAnimator() {}

    public static AnimationBuilder animate(View... views) { return new ViewAnimator().add(views, 0); }

    AnimationBuilder add(View[] views, int step) {
        AnimationBuilder b = new AnimationBuilder(this, views, step);
        builders.add(b);
        return b;
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) { stop = listener; return this; }

    /**
     * ViewAnimator's start is public, but here it is package-private, so callers outside the
     * package have to start through AnimationBuilder.start.
     */
    ViewAnimator start() {
        List<Animator> steps = new ArrayList<>();
        int last = builders.get(builders.size() - 1).step;
        for (int s = 0; s <= last; s++) {
            List<Animator> together = new ArrayList<>();
            for (AnimationBuilder b : builders) if (b.step == s) together.addAll(b.build());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(together);
            steps.add(set);
        }
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(steps);
        all.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) { if (start != null) start.onStart(); }
            @Override public void onAnimationEnd(Animator animation) { if (stop != null) stop.onStop(); }
        });
        all.start();
        return this;
    }
}
