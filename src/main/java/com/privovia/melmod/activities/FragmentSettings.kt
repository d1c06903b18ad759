/*
 * Builds the settings screen, where three cards open the disclaimer activity, a share chooser that
 * sends the store link as plain text, and the studio's projects page in a browser. A label shows a
 * fixed version string. Nothing is kept between taps, and each tap builds a fresh Intent.
 */
package com.privovia.melmod.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.privovia.melmod.R
import com.privovia.melmod.models.MyApplication

class FragmentSettings : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        view.findViewById<CardView>(R.id.cardDisclaimer).setOnClickListener {
            val intent = Intent(MyApplication.appContext, DisclaimerActivity::class.java)
            // Started from the application context, so the new-task flag is required.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            MyApplication.appContext.startActivity(intent)
        }
        view.findViewById<CardView>(R.id.cardShare).setOnClickListener {
            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.privovia.melmod")
                type = "text/plain"
            }
            // The chooser lets the user pick the app that sends the text, and since the fragment
            // starts it, no flag is needed.
            startActivity(Intent.createChooser(shareIntent, "Mods for Android Melon Playground!"))
        }
        view.findViewById<CardView>(R.id.cardVisit).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/projects"))
            startActivity(intent)
        }
        val labelVersion = view.findViewById<TextView>(R.id.labelSettingsVersionValue)
        // The version is written in here, not read from the installed package.
        labelVersion.text = "1.0.2"
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            FragmentSettings().apply {
                arguments = Bundle()
            }
    }
}
