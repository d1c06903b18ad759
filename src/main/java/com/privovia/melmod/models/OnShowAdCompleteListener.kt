/*
 * Callback interface that showAdIfAvailable takes, with one completion method.
 */
package com.privovia.melmod.models

interface OnShowAdCompleteListener {
    fun onShowAdComplete()
}
