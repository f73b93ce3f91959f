package kr.co.telrira.redss.app.custom;

import android.animation.Animator;

/**
 * AnimatorListener with empty bodies, so callers override only what they need.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
