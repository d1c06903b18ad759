/*
 * Wraps a lambda so a tapped addon reaches its handler.
 */
package com.privovia.melmod

import com.privovia.melmod.models.MAAddon

class AddonClickListener (val clickListener: (addon: MAAddon) -> Unit) {
    fun onClick(addon: MAAddon) {
        clickListener(addon)
    }
}
