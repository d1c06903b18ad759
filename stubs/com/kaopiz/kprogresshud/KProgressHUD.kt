// Small working replacement for the progress HUD library, not served here: a dialog with a label and a
// determinate progress bar.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(context: Context) {
    enum class Style { ANNULAR_DETERMINATE }

    private val dialog = Dialog(context)
    private val label = TextView(context)
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)
        layout.addView(label)
        layout.addView(bar)
        dialog.setContentView(layout)
        dialog.setCancelable(false)
    }

    /**
     * Ignores the style, unlike the library, which draws its annular progress indicator for it.
     */
    fun setStyle(style: Style) = this

    fun setLabel(text: String) = apply { label.text = text }

    fun setMaxProgress(max: Int) = apply { bar.max = max }

    fun show() = apply { dialog.show() }

    fun setProgress(progress: Int) {
        bar.progress = progress
    }

    fun dismiss() = dialog.dismiss()

    companion object {
        fun create(context: Context) = KProgressHUD(context)
    }
}
