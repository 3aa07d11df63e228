// Stand-in for ViewAnimator (florent37): callbacks at the start and end of a whole animation.
package com.github.florent37.viewanimator;

public final class AnimationListener {
    private AnimationListener() {}

    public interface Start { void onStart(); }

    public interface Stop { void onStop(); }
}
