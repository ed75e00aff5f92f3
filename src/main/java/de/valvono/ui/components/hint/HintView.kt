package de.valvono.ui.components.hint

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import de.teltanix.projects.customer.insiders.smartcapture.sdk.R

/**
 * Displays hints to the user.
 */
class HintView : LinearLayout {

    private lateinit var imageView: ImageView
    private lateinit var titleTextView: TextView
    var isAnimating = false
        private set
    // True while a fade-out started by fadeOutHint runs; a hint set meanwhile fades the view in.
    private var isFadingOut = false

    /**
     * This is the length of one fade. A hint change runs a fade-out and then a fade-in, so it
     * takes 375 + 375 = 750 ms.
     */
    val animationDuration = ANIMATION_DURATION

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context?) {
        val view = LayoutInflater.from(context).inflate(R.layout.ds_fragment_live_scan_hint_container, this)
        imageView = view.findViewById<ImageView>(R.id.hint_image_view)!!
        titleTextView = view.findViewById<TextView>(R.id.hint_text)!!
    }

    /**
     * Show the provided [HintViewModel].
     */
    fun setHintViewModel(viewModel: HintViewModel) {

        // Only the title is compared, so a model with the same title but another image is ignored
        // while the hint shows; a hidden or fading hint is shown again.
        if (titleTextView.text == viewModel.title && visibility == View.VISIBLE && !isFadingOut) {
            // hint is already showing, no need to change anything
            return
        }

        // This is reset to false by the end listener of whichever animation runs.
        isAnimating = true
        // fadeOutHint leaves the view INVISIBLE, so the next hint fades in the whole view, as it
        // does while that fade-out still runs; otherwise only its children are swapped.
        if (visibility == View.INVISIBLE || isFadingOut) {
            fadeInHint(viewModel)
        } else {
            transitionToNextHint(viewModel)
        }
    }

    /**
     * Fades out the current hint.
     */
    fun fadeOutHint() {
        if (this.visibility == View.VISIBLE) {
            isAnimating = true
            isFadingOut = true
            val animation = createAlphaAnimation(1.0f, 0.0f)
            animation.setAnimationListener(object : AnimationEndListener {

                override fun onAnimationEnd(animation: Animation?) {
                    isAnimating = false
                    // This is set after the fade ends, so the fade-out is not cut short. A hint
                    // set during the fade-out has ended it and keeps the view visible.
                    if (isFadingOut) visibility = View.INVISIBLE
                    isFadingOut = false
                }
            })
            this.startAnimation(animation)
        }
    }

    private fun fadeInHint(viewModel: HintViewModel) {
        isFadingOut = false
        this.visibility = View.VISIBLE
        titleTextView.text = viewModel.title
        imageView.setImageDrawable(viewModel.image)
        val animation = createAlphaAnimation(0.0f, 1.0f)
        animation.setAnimationListener(object : AnimationEndListener {

            override fun onAnimationEnd(animation: Animation?) {
                isAnimating = false
            }
        })
        this.startAnimation(animation)
    }

    private fun transitionToNextHint(viewModel: HintViewModel) {
        val animation = createAlphaAnimation(1.0f, 0.0f)
        val fadeInAnimation = createAlphaAnimation(0.0f, 1.0f)

        animation.setAnimationListener(object : AnimationEndListener {
            override fun onAnimationEnd(animation: Animation?) {
                // Content is replaced only after the fade-out ends, so the old hint never shows
                // the new text or image.
                titleTextView.text = viewModel.title
                imageView.setImageDrawable(viewModel.image)
                // One fade-in animation drives both children so they stay in step.
                titleTextView.startAnimation(fadeInAnimation)
                imageView.startAnimation(fadeInAnimation)
            }
        })

        fadeInAnimation.setAnimationListener(object : AnimationEndListener {
            override fun onAnimationEnd(animation: Animation?) {
                isAnimating = false
            }
        })

        titleTextView.startAnimation(animation)
        imageView.startAnimation(animation)
    }

    private fun createAlphaAnimation(fromValue: Float, toValue: Float): AlphaAnimation {
        val animation = AlphaAnimation(fromValue, toValue)
        animation.interpolator = LinearInterpolator()
        animation.duration = ANIMATION_DURATION
        return animation
    }

    companion object {
        private const val ANIMATION_DURATION = 375L
    }
}
