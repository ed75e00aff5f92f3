package com.ibm.ish.documentscansdk.foto.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class FotoSpinner: AppCompatSpinner {

    /**
     * Default constructor called when spawning a View via the layout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Would use this if the View had to be created from code
     */
    constructor(context: Context) : super(context)

    /**
     * This form passes a default style attribute through to the spinner.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Exposes the protected detach callback so it can be triggered manually.
     */
    fun detachFromWindow(){
        // Runs the parent's protected detach handling only; the view stays attached to its window.
        super.onDetachedFromWindow()
    }
}
