/*
 * Checks how FKAdsManager paces and loads its interstitial, rewarded and app-open ads, and how
 * each screen holds a tapped action until it resumes after an ad. Tests use either the shared
 * instance, which the app loads during startApp, or a fresh manager. fillAds lets the ad stubs
 * answer loads with an ad, and emptyAds clears the shared instance's ads.
 */
package com.privovia.melmod

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import com.privovia.melmod.activities.ModFilesActivity
import com.privovia.melmod.models.FKAdsManager
import com.privovia.melmod.models.MAAddon
import com.privovia.melmod.models.OnShowAdCompleteListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** Runs on the ad stand-in with its fill switched on; FKAdsManager.instance is static, so each test puts it back. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val ads = FKAdsManager.instance
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun fillAds() {
        MobileAds.fillForTests = true
        // showCount is private, so reflection sets it to 0. A count left from an earlier test
        // would shift which requests show an ad.
        FKAdsManager::class.java.getDeclaredField("showCount").apply { isAccessible = true }.setInt(ads, 0)
    }

    @After
    fun emptyAds() {
        MobileAds.fillForTests = false
        ads.interstitial = null
        ads.rewardAd = null
        ads.appOpenAd = null
        FKAdsManager.resetActionItems()
    }

    /** What the ad's own screen does to the activity under it. */
    private fun <T : Activity> ActivityController<T>.afterAd() = pause().resume()

    @Test
    fun interstitialShowsOnEveryThirdRequestOrWhenForced() {
        val manager = FKAdsManager()
        manager.prepare()
        // prepare only starts the loads, and idle runs their posted answers, so an interstitial is
        // ready before the first request.
        idle()
        val activity = startApp().get()
        val skipped = mutableListOf<Int>()
        for (request in 1..8) {
            // Trace: requests 1, 4 and 7 show an ad, and 8 shows one only because it is forced, so
            // the callback records 2, 3, 5 and 6. A shown ad never calls it, even after idle lets
            // that ad close.
            manager.showAds(activity, forceShow = request == 8) { skipped += request }
            idle()
        }
        assertEquals(listOf(2, 3, 5, 6), skipped)

        // With no ad loaded, the callback runs at once, before idle, and the request starts a new
        // load, which idle then answers.
        manager.interstitial = null
        manager.showAds(activity) { skipped += 9 }
        assertEquals(9, skipped.last())
        idle()
        assertNotNull(manager.interstitial)
    }

    @Test
    fun failedLoadsAreTriedAgainOnTheMainThreadTenSecondsLater() {
        MobileAds.fillForTests = false
        val manager = FKAdsManager()
        manager.prepare()
        idle()
        MobileAds.fillForTests = true
        // Fill was off for prepare, so both first loads failed. Moving the main looper's clock ten
        // seconds runs the retried loads, now with fill on.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertNotNull(manager.interstitial)
        assertNotNull(manager.rewardAd)
    }

    @Test
    fun homeOpensTheTappedAddonWhenItResumesAfterTheAd() {
        val controller = startApp()
        // Fill was on during startApp, so Home already holds an interstitial, and the tap only
        // shows it.
        assertNotNull(ads.interstitial)
        controller.get().findViewById<RecyclerView>(R.id.mainGridView).rows()[1].performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        // Home starts the tapped addon only once it has been paused and resumed, and actionDone is
        // false again afterwards.
        controller.afterAd()
        assertEquals(MAAddon.all[1].id, shadowOf(app).nextStartedActivity.getStringExtra("addonId"))
        assertFalse(FKAdsManager.actionDone)
    }

    @Test
    fun rewardAdComesBeforeTheDownloadAndTheDownloadStartsOnce() {
        startApp()
        assertNotNull(ads.rewardAd)
        val controller = openMods(MAAddon.all[0])
        controller.get().findViewById<Button>(R.id.buttonCTA).performClick()
        // The download waits for the rewarded ad, so no progress dialog appears on the tap.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        controller.afterAd()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertFalse(FKAdsManager.actionDone)
        // A second resume must not start the download again, so there is still one dialog.
        controller.afterAd()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun modFilesRunThePendingExportOrDeleteWhenTheyResumeAfterTheAd() {
        startApp()
        val addon = MAAddon.all[0]
        addon.file.writeBytes(zipOf("a.json" to "{}"))
        val intent = Intent(app, ModFilesActivity::class.java).putExtra("addonId", addon.id)
        val controller = Robolectric.buildActivity(ModFilesActivity::class.java, intent).setup()
        val files = controller.get()

        files.findViewById<RecyclerView>(R.id.recycleMF).rows()[0].performClick()
        // Sharing the file waits for the ad and happens only when the screen resumes.
        assertNull(shadowOf(files).nextStartedActivity)
        controller.afterAd()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(files).nextStartedActivity.action)

        idle()
        files.findViewById<ImageButton>(R.id.buttonMFDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button confirms the delete, but the zip stays until the screen resumes
        // after the ad.
        idle()
        assertTrue(addon.file.exists())
        controller.afterAd()
        assertFalse(addon.file.exists() || addon.filesDir.exists())
        assertTrue(files.isFinishing)
    }

    @Test
    fun appOpenAdShowsWhenTheAppReturnsToTheForeground() {
        val controller = startApp()
        assertNotNull(ads.appOpenAd)
        // Cleared here so that showedOnce being true at the end proves the app-open ad was shown.
        ads.showedOnce = false

        controller.pause().stop()
        // ProcessLifecycleOwner reports the stop only after a short delay, so the clock moves one
        // second before the process is checked to be in the background.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
        controller.start().resume()
        assertTrue(ads.isShowingAd)
        var secondShown = false
        // This second request comes while the app-open ad is still on screen.
        ads.showAdIfAvailable(controller.get(), object : OnShowAdCompleteListener {
            override fun onShowAdComplete() { secondShown = true }
        })
        idle()
        // Its listener is never called, even after idle lets the first ad close, which clears
        // isShowingAd and sets showedOnce.
        assertFalse(secondShown)
        assertFalse(ads.isShowingAd)
        assertTrue(ads.showedOnce)
    }
}
