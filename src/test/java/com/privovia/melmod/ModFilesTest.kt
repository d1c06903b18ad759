/*
 * Tests the files screen of a downloaded addon: unzipping and listing its entries, sharing one
 * through the FileProvider, and the delete dialog. The setup writes a two-entry zip as the addon's
 * file, taps the details' main button and builds the files screen from the intent that tap
 * started. Each test therefore begins on that screen.
 */
package com.privovia.melmod

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.privovia.melmod.activities.ModFilesActivity
import com.privovia.melmod.models.MAAddon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ModFilesTest {
    private val files = mapOf("a.json" to "first", "b.png" to "second")
    private lateinit var addon: MAAddon
    private lateinit var activity: ModFilesActivity

    /** A downloaded addon's Install button opens its files. */
    @Before
    fun openFiles() {
        startApp()
        addon = MAAddon.all.first()
        // Writing the zip before the details open makes the addon count as downloaded, so the
        // button opens its files instead of downloading.
        addon.file.writeBytes(zipOf(*files.toList().toTypedArray()))
        openMods(addon).get().findViewById<Button>(R.id.buttonCTA).performClick()
        // No ad is loaded, so the tap starts the files screen at once.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        activity = Robolectric.buildActivity(ModFilesActivity::class.java, intent).setup().get()
    }

    @Test
    fun unzipsOnceAndListsTheFiles() {
        // Each entry is unpacked into filesDir under its own name.
        assertEquals(files.keys, addon.filesDir.list()!!.toSet())
        assertEquals(activity.getString(R.string.t_mods_files, addon.title), activity.findViewById<TextView>(R.id.textViewBarTitle).text)
        assertEquals(files.keys, activity.findViewById<RecyclerView>(R.id.recycleMF).rowTitles().toSet())
    }

    @Test
    fun tappingAFileSharesItThroughTheFileProvider() {
        // Each row is itself a TextView, so its text names the file that tapping it shares.
        val row = activity.findViewById<RecyclerView>(R.id.recycleMF).rows().first() as TextView
        row.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.privovia.melmod.fileprovider/"))
        // Reading the uri back needs the manifest's FileProvider, which startApp creates, and it
        // yields that file's text.
        assertEquals(files[row.text.toString()], activity.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test
    fun deleteAsksThenRemovesTheZipAndItsFolder() {
        fun answer(button: Int) {
            activity.findViewById<ImageButton>(R.id.buttonMFDelete).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(activity.getString(R.string.t_delete), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            assertEquals(activity.getString(R.string.msg_delete_mod, "2"), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // Idling after the press lets the chosen action run before the checks.
            dialog.getButton(button).performClick()
            idle()
        }
        // The neutral button leaves the zip, its folder and the screen as they were.
        answer(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(addon.file.exists() && addon.filesDir.exists())
        assertFalse(activity.isFinishing)

        // The negative button deletes both, clears the downloaded state and closes the screen.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(addon.file.exists() || addon.filesDir.exists())
        assertFalse(addon.isDownloaded)
        assertTrue(activity.isFinishing)
    }
}
