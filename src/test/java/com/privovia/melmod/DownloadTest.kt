/*
 * Runs real downloads against an HTTP server on the loopback address, started for each test
 * instance and stopped after each test. It checks the saved zip, the main button's label and the
 * error dialog. download points an addon at a path on that server, taps the main button and keeps
 * idling the main thread while the transfer runs elsewhere.
 */
package com.privovia.melmod

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.privovia.melmod.activities.ModsActivity
import com.privovia.melmod.models.MAAddon
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val zip = zipOf("mod.json" to "{}")
    /**
     * Port 0 lets the system pick a free port, which url reads back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Only /mod.zip is served, and any other path gets the server's own 404 Not Found reply.
        createContext("/mod.zip") { it.sendResponseHeaders(200, zip.size.toLong()); it.responseBody.use { body -> body.write(zip) } }
        start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** Taps the main button of an addon whose url is path on the local server; returns once the HUD closes. */
    private fun download(path: String): Pair<ModsActivity, MAAddon> {
        startApp()
        val addon = MAAddon.all.first()
        addon.urlPath = url(path)
        val activity = openMods(addon).get()
        activity.findViewById<Button>(R.id.buttonCTA).performClick()
        val hud = ShadowDialog.getLatestDialog()
        assertTrue(hud.isShowing)
        idleUntil { !hud.isShowing }
        assertFalse(hud.isShowing)
        return activity to addon
    }

    @Test
    fun downloadWritesTheZipAndTurnsTheButtonToInstall() {
        val (activity, addon) = download("/mod.zip")
        // The zip is saved byte for byte as file_<id>.zip in filesDir.
        assertArrayEquals(zip, activity.filesDir.resolve("file_${addon.id}.zip").readBytes())
        assertEquals(activity.getString(R.string.t_install), activity.findViewById<Button>(R.id.buttonCTA).text.toString())
        assertTrue(addon.isDownloaded)
    }

    @Test
    fun failedDownloadShowsTheErrorAndLeavesNoFile() {
        val (activity, addon) = download("/missing.zip")
        assertFalse(addon.file.exists())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.t_error), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The error dialog shows the HTTP status line, and the button still offers Download.
        assertEquals("HTTP 404 Not Found", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(activity.getString(R.string.t_download), activity.findViewById<Button>(R.id.buttonCTA).text.toString())
    }

    @Test
    fun twoDownloadsAtOnceEachCloseTheirOwnProgress() {
        startApp()
        val screens = MAAddon.all.take(2).map { addon ->
            addon.urlPath = url("/mod.zip")
            openMods(addon).get()
        }
        // Each HUD is taken right after its own tap, before the next tap opens another dialog.
        val huds = screens.map { it.findViewById<Button>(R.id.buttonCTA).performClick(); ShadowDialog.getLatestDialog() }
        idleUntil { huds.none { it.isShowing } }
        // Both closing shows that each download dismisses the HUD it opened, not only the latest
        // one.
        assertTrue(huds.none { it.isShowing })
    }
}
