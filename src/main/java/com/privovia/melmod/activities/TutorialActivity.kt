/*
 * Shows the tutorial text on the disclaimer screen instead.
 */
package com.privovia.melmod.activities

import com.privovia.melmod.R

class TutorialActivity : DisclaimerActivity() {
    override val textId = R.string.msg_tutorial
}
