package com.privovia.melmod.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.privovia.melmod.R

/**
 * Shows one text under a toolbar titled with the manifest's label; subclasses pick the text.
 */
open class DisclaimerActivity : AppCompatActivity() {

    open val textId = R.string.msg_disclaimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)
        setSupportActionBar(findViewById(R.id.toolbarDisclaimer))
        findViewById<TextView>(R.id.textViewDisclaimer).setText(textId)
    }
}
