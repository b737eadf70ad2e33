/*
 * Abstract animator base that holds only two callback interfaces, one for start, end, cancel and
 * repeat and one for pause and resume. Each callback receives the animator that fired it.
 */
package com.lorsatix.newcllay.view.animation;

/**
 * Base of the animators; declares the listener callbacks.
 */
public abstract class Animator10 {

    public interface AnimatorListener {
        void onAnimationStart(Animator10 animation);

        void onAnimationEnd(Animator10 animation);

        void onAnimationCancel(Animator10 animation);

        void onAnimationRepeat(Animator10 animation);
    }

    public interface AnimatorPauseListener {
        void onAnimationPause(Animator10 animation);

        void onAnimationResume(Animator10 animation);
    }
}
