/*
 * Names two follow-up actions: none and download.
 */
package com.privovia.melmod.activities

enum class NextAction {
    none,
    download,
}
