/*
 * Entry screen: installs the splash screen, stores the application context in MyApplication, and
 * prepares the downloader and the shuffled addon list. It then swaps three fragments into one
 * container as bottom navigation items are chosen. Each fragment is created once and reused on
 * every switch, and the toolbar title follows the chosen item. The context and addon list must be
 * set before the first fragment is shown, because FragmentHome and the adapter read them.
 */
package com.privovia.melmod.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.privovia.melmod.R
import com.privovia.melmod.models.MAAddon
import com.privovia.melmod.models.MADownloader
import com.privovia.melmod.models.MyApplication

class MainActivity : AppCompatActivity() {

    lateinit var labelTitle : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must be called before super.onCreate for the splash screen to take
        // effect.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        this.setSupportActionBar(findViewById(R.id.toolbarDisclaimer))
        this.labelTitle = findViewById(R.id.textViewBarTitle)
        // Set before any fragment is added, because the fragments and the adapter read this shared
        // context.
        MyApplication.appContext = this.applicationContext

        MADownloader.initFetch()
        MAAddon.all = MAAddon.loadAll()
        // Shuffled in place, so the home grid order is drawn anew each time the activity is
        // created.
        MAAddon.all.shuffle()

        val homeFragment = FragmentHome.newInstance(false)
        val favFragment = FragmentHome.newInstance(true)
        val settingsFragment = FragmentSettings.newInstance()

        val bnv = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bnv.setOnItemSelectedListener {
            when(it.itemId) {
                R.id.menu_item_home -> {
                    this.setFragment(homeFragment, it.itemId)
                }
                R.id.menu_item_favs -> {
                    this.setFragment(favFragment, it.itemId)
                }
                R.id.menu_item_settings -> {
                    this.setFragment(settingsFragment, it.itemId)
                }
            }
            // Returning true marks the tapped item as selected.
            true
        }
        // Setting the selected item runs the listener above, so the home fragment appears first.
        bnv.selectedItemId = R.id.menu_item_home
    }

    private fun setFragment(fragment: Fragment, id : Int) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // replace removes the fragment now shown, and commit is queued, so the new view appears
        // after this method returns.
        ft.replace(R.id.frameLayout, fragment)
        ft.commit()
        when(id) {
            R.id.menu_item_home -> {
                labelTitle.text = getString(R.string.t_addons)
            }
            R.id.menu_item_favs -> {
                labelTitle.text = getString(R.string.t_favorites)
            }
            R.id.menu_item_settings -> {
                labelTitle.text = getString(R.string.t_settings)
            }
        }

    }

}
