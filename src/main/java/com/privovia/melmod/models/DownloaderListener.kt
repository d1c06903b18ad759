/*
 * Passes download progress values and completion results, with an optional error message, on to
 * the two lambdas given at construction.
 */
package com.privovia.melmod.models

open class DownloaderListener(
    val progressListener: (Int) -> Unit,
    val completionListener: (Boolean, String?) -> Unit
) {
    fun onProgress(progress: Int) {
        progressListener(progress)
    }

    fun onComplete(succeed: Boolean, error: String?) {
        completionListener(succeed, error)
    }
}
