/*
 * Walks the browsing screens with ad fill left off, so no ad delays a tap: the Home list and its
 * download badges, an addon's details with the favourite, share and tutorial buttons, and the
 * Favourites and Settings tabs with the screens they open. Each check reads the next activity the
 * application was asked to start. Where needed, it builds that screen from the same intent to
 * check what it shows.
 */
package com.privovia.melmod

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.privovia.melmod.activities.DisclaimerActivity
import com.privovia.melmod.activities.MainActivity
import com.privovia.melmod.activities.ModsActivity
import com.privovia.melmod.activities.TutorialActivity
import com.privovia.melmod.models.MAAddon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The expected share text, for both the details' share button and the Settings share card.
     */
    private val storeLink = "https://play.google.com/store/apps/details?id=com.privovia.melmod"

    /**
     * Each call takes one intent off the recorded queue, so calls must follow the order in which
     * the screens started them.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.mainGridView)

    private fun MainActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = id
        // idle runs what the tab switch posted to the main thread, so the new tab is in place
        // before it is checked.
        idle()
    }

    /** The screen an intent opens, started as Android starts it; returns its text below the toolbar. */
    private fun <T : DisclaimerActivity> textOf(intent: Intent, screen: Class<T>): String {
        // Fails early if the intent targets another class, since building screen from it would
        // hide that.
        assertEquals(screen.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        return activity.findViewById<TextView>(R.id.textViewDisclaimer).text.toString()
    }

    @Test
    fun homeOpensTheTappedAddonAndBadgesDownloadedOnes() {
        // Writing file_2.zip into filesDir before the app starts is enough for addon "2" to count
        // as downloaded.
        app.filesDir.resolve("file_2.zip").writeText("zip")
        val main = startApp().get()
        assertEquals(1, (main.list().layoutManager as GridLayoutManager).spanCount)
        val rows = main.list().rows()
        // Rows and MAAddon.all are paired by position, so rows must come in MAAddon.all order.
        // Only addon "2" shows its badge at full alpha.
        for ((row, addon) in rows.zip(MAAddon.all)) {
            assertEquals(if (addon.id == "2") 1f else 0f, row.findViewById<View>(R.id.imageViewDownloaded).alpha)
        }

        // No ad is loaded, so the tap opens the details straight away.
        rows[0].performClick()
        val intent = nextStarted()
        assertEquals(ModsActivity::class.java.name, intent.component!!.className)
        val mods = Robolectric.buildActivity(ModsActivity::class.java, intent).setup().get()
        assertEquals(MAAddon.all[0].title, mods.findViewById<TextView>(R.id.textViewAddonTitle).text)
        assertEquals(MAAddon.all[0].author, mods.findViewById<TextView>(R.id.textViewAuthorName).text)
    }

    @Test
    @Config(qualifiers = "xlarge")
    fun homeHasTwoColumnsOnATablet() {
        assertEquals(2, (startApp().get().list().layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun detailsToggleTheFavouriteShareAndOpenTheTutorial() {
        startApp()
        val addon = MAAddon.all[0]
        // Reads which drawable resource the star button was last given.
        fun star(mods: ModsActivity) = shadowOf(mods.findViewById<ImageButton>(R.id.buttonFav).drawable).createdFromResId

        val mods = openMods(addon).get()
        assertEquals(R.drawable.ic_star_none, star(mods))
        mods.findViewById<ImageButton>(R.id.buttonFav).performClick()
        assertTrue(addon.isFavorite)
        assertEquals(R.drawable.ic_star, star(mods))
        // A new details screen also shows the filled star, so the favourite is kept on the addon,
        // not on the screen.
        assertEquals(R.drawable.ic_star, star(openMods(addon).get()))
        mods.findViewById<ImageButton>(R.id.buttonFav).performClick()
        assertFalse(addon.isFavorite)
        assertEquals(R.drawable.ic_star_none, star(mods))

        mods.findViewById<ImageButton>(R.id.buttonShare).performClick()
        val chooser = nextStarted()
        // The chooser title starts with the addon's title, and the wrapped send intent carries
        // storeLink as its text.
        assertTrue(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString().startsWith(addon.title!!))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(storeLink, send.getStringExtra(Intent.EXTRA_TEXT))

        mods.findViewById<ImageButton>(R.id.buttonTut).performClick()
        assertEquals(app.getString(R.string.msg_tutorial), textOf(nextStarted(), TutorialActivity::class.java))
    }

    @Test
    fun favouritesListOnlyFavouriteAddonsOnEachResume() {
        val controller = startApp()
        val main = controller.get()
        main.tab(R.id.menu_item_favs)
        assertEquals(app.getString(R.string.t_favorites), main.findViewById<TextView>(R.id.textViewBarTitle).text)
        val empty = main.findViewById<TextView>(R.id.textViewNotFound)
        assertEquals(app.getString(R.string.msg_no_favorites), empty.text)
        // The empty message shows at full alpha while the list has no rows.
        assertEquals(1f, empty.alpha)
        assertEquals(0, main.list().adapter!!.itemCount)

        MAAddon.all[2].isFavorite = true
        // Pausing and resuming reloads the list, so the addon marked in between becomes the only
        // row.
        controller.pause().resume()
        assertEquals(listOf(MAAddon.all[2].title), main.list().rowTitles())
        assertEquals(0f, empty.alpha)
    }

    @Test
    fun settingsOpenTheDisclaimerShareAndVisit() {
        val main = startApp().get()
        main.tab(R.id.menu_item_settings)
        assertEquals(app.getString(R.string.t_settings), main.findViewById<TextView>(R.id.textViewBarTitle).text)
        assertEquals("1.0.2", main.findViewById<TextView>(R.id.labelSettingsVersionValue).text)

        main.findViewById<CardView>(R.id.cardDisclaimer).performClick()
        assertEquals(app.getString(R.string.msg_disclaimer), textOf(nextStarted(), DisclaimerActivity::class.java))

        main.findViewById<CardView>(R.id.cardShare).performClick()
        val send = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(storeLink, send.getStringExtra(Intent.EXTRA_TEXT))

        main.findViewById<CardView>(R.id.cardVisit).performClick()
        val visit = nextStarted()
        assertEquals(Intent.ACTION_VIEW, visit.action)
        assertEquals("https://www.studio.example/projects", visit.dataString)

        // Going back to Home restores its bar title.
        main.tab(R.id.menu_item_home)
        assertEquals(app.getString(R.string.t_addons), main.findViewById<TextView>(R.id.textViewBarTitle).text)
    }
}
