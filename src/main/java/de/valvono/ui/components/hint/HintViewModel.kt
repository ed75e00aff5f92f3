package de.valvono.ui.components.hint

import android.graphics.drawable.Drawable

/**
 * Data delivered to a [HintView] to show a hint to the user.
 */
data class HintViewModel(val title: String, val image: Drawable)
