package de.valvono.ui.components.hint

import android.view.animation.Animation

/**
 * Listens to the end of a running animation. [AnimationEndListener.onAnimationStart] and
 * [AnimationEndListener.onAnimationRepeat] do nothing.
 */
internal interface AnimationEndListener : Animation.AnimationListener {

    /**
     * The empty defaults let implementers override only onAnimationEnd.
     */
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
