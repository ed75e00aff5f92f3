/*
 * Ties three frame states to color resource IDs, not resolved color values.
 */
package com.ibm.ish.documentscansdk.foto.fragments.takePictureFragment

import com.ibm.ish.documentscansdk.R

enum class DocumentFrameColor(val colorValue: Int) {
    GOOD(R.color.scan_doc_live_good),
    BAD(R.color.scan_doc_live_bad),
    NEUTRAL(R.color.scan_grid_color)
}
