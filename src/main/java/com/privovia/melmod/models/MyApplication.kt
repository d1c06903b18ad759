/*
 * Stores the application context in a static field for other classes and keeps track of the
 * current activity through activity lifecycle callbacks. It shows an ad through FKAdsManager in
 * two cases: when the whole process comes back to the foreground, and when a startApp ad finishes
 * loading under the conditions checked in adsDidLoad. Both cases need a known current activity,
 * which the callbacks keep updated. isTablet classifies the device by its physical screen
 * diagonal.
 */
package com.privovia.melmod.models

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlin.math.sqrt

class MyApplication: Application(), Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver  {

    companion object {
        lateinit var appContext: Context
        fun isTablet(): Boolean {

            val displayMetrics = appContext.resources.displayMetrics
            // Pixels divided by dots per inch gives inches, e.g. 1080x1920 at 440 dpi gives about
            // 2.45 by 4.36 inches and a diagonal near 5.0, below 6.5, so it returns false.
            val yInches = displayMetrics.heightPixels / displayMetrics.ydpi
            val xInches = displayMetrics.widthPixels / displayMetrics.xdpi
            val screenDiagonal = sqrt(Math.pow(xInches.toDouble(), 2.0) + Math.pow(yInches.toDouble(), 2.0))

            return screenDiagonal >= 6.5
        }


        var currentActivity: Activity? = null

    }

    override fun onCreate() {
        super<Application>.onCreate()
        // Set first, so that anything later in startup that reads MyApplication.appContext finds
        // it initialized.
        appContext = applicationContext!!
        FKAdsManager.instance.prepare()

        FKAdsManager.instance.adsListener = object : FKAdsManagerListener {
            override fun adsDidLoad(adsType: FKAdsType) {
                // An ad is shown here only for the startApp type, only when fullPower is on and
                // showedOnce is off, and only if an activity is known.
                if (FKAdsManager.instance.fullPower && !FKAdsManager.instance.showedOnce && adsType == FKAdsType.startApp)
                    if (currentActivity != null) {
                        showAdIfAvailable(currentActivity!!)
                    }
            }

            override fun adsDidFail(adsType: FKAdsType, error: String?) {}

            override fun adsDidDismiss(adsType: FKAdsType) {}

            override fun adsRewardDidEarnReward() {}

        }

        // Observing the process lifecycle makes onResume fire when the whole app returns to the
        // foreground, not for each activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    override fun onResume(owner: LifecycleOwner) {
        currentActivity?.let {
            showAdIfAvailable(it)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Each newly created, started or resumed activity replaces the stored one.
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        // Updating the currentActivity only when an ad is not showing.
        if (!FKAdsManager.instance.isShowingAd)
            currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /** Shows an ad if one is available.  */
    private fun showAdIfAvailable(activity: Activity) {

        FKAdsManager.instance.showAdIfAvailable(activity, object : OnShowAdCompleteListener {
            // The completion callback is left empty.
            override fun onShowAdComplete() {
            }
        })
    }
}
