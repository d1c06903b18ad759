/*
 * Wraps a lambda so a tapped file name reaches its handler.
 */
package com.privovia.melmod.activities

class FileClickListener (val clickListener: (fileName: String) -> Unit) {
    fun onClick(fileName: String) {
        clickListener(fileName)
    }
}
