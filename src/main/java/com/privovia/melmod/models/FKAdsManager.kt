package com.privovia.melmod.models

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.concurrent.TimeUnit

class FKAdsManager {
    private val TAG: String = "[MLM]"
    var interstitial: InterstitialAd? = null
    var rewardAd: RewardedAd? = null
    var appOpenAd: AppOpenAd? = null
    var adsListener: FKAdsManagerListener? = null

    /**
     * Set when an app open ad is dismissed, or in prepare before fullPower.
     */
    var showedOnce: Boolean = false
    /**
     * Tracks app open ads only. Interstitial and reward shows do not touch it.
     */
    var isShowingAd: Boolean = false

    private var isLoadingAd: Boolean = false

    //Show
    private var showCount: Int = 0


    companion object {
        //when we need close action items, we set initFromAction to true and setActionDone = false. when don't need anymore
        //we can set it to false.
        var initFromAction = false
        var actionDone = false

        var adsType: FKAdsType = FKAdsType.interstitial  //to identify adstype

        /**
         * Shared instance. The action flags are companion state, so every instance sees the same
         * values.
         */
        val instance = FKAdsManager()

        /**
         * Arms action tracking for one ad kind. The ad callbacks then set actionDone when that
         * kind shows, records an impression, is dismissed or earns a reward.
         */
        fun willStartActionAds(type: FKAdsType) {
            initFromAction = true
            actionDone = false
            adsType = type
        }

        /**
         * True only while armed and the armed kind matches type. resetActionItems disarms it but
         * leaves adsType unchanged.
         */
        fun isActionAds(type: FKAdsType): Boolean {
            return initFromAction && adsType == type
        }

        fun resetActionItems() {
            initFromAction = false
            actionDone = false
        }
    }

    /**
     * True once the current time in milliseconds exceeds 1676448610000. The 1000L makes the product
     * a Long, so the Int literal cannot overflow.
     */
    val fullPower: Boolean
        get() = System.currentTimeMillis() > 1676448610 * 1000L

    val isRewardAvailble: Boolean
        get() = rewardAd != null

    /**
     * Before fullPower, showedOnce is set at once. Ads start loading only after the SDK finishes
     * initializing.
     */
    fun prepare() {
        if (!fullPower) {
            showedOnce = true
        }
        MobileAds.initialize(MyApplication.appContext) { reloadAdsIfNeeded() }
    }

    /**
     * Starts a load for each empty slot. It also serves as the 10-second retry after an
     * interstitial load failure, so one failure retries all three kinds.
     */
    private fun reloadAdsIfNeeded() {
        if (interstitial == null) {
            reloadInterstitialAds()
        }
        if (appOpenAd == null) {
            reloadStartApp()
        }
        if (rewardAd == null) {
            reloadRewardAds()
        }
    }


    /// MARK - Interstitial Functions
    fun showAds(activity: Activity, forceShow: Boolean = false, skipBlock: (() -> Unit)? = null) {
        // Shows on every Nth call. showCount starts at 0, so with showNeed 3 the ad shows on calls
        // 1, 4 and 7; with 5 it shows on calls 1, 6 and 11.
        val showNeed: Int
        if (!fullPower) {
            showNeed = 5
        } else {
            showNeed = 3
        }

        Log.d(TAG, "Ads Show Times: $showCount/$showNeed (${showCount % showNeed})")

        // forceShow skips the interval but still needs a loaded interstitial. skipBlock runs
        // whenever nothing is shown.
        if (interstitial != null && (showCount % showNeed == 0 || forceShow)) {
            interstitial?.show(activity)
        } else {
            if (interstitial == null) {
                reloadInterstitialAds()
            }
            skipBlock?.invoke()
            Log.d(TAG, "[Interstitial] The interstitial ad wasn't ready yet.")
        }

        // Counted on every call, shown or skipped, so skipped calls still move toward the next
        // show.
        showCount += 1
    }

    private fun reloadInterstitialAds() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(MyApplication.appContext,
            "YOUR_INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    didLoadInterstitialAds(interstitialAd)
                    Log.i(TAG, "[Start] Did Load Interstitial Ads")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, "[Start]" + loadAdError.toString())
                    interstitial = null

                    Handler(Looper.getMainLooper()).postDelayed({
                        reloadAdsIfNeeded()
                    }, TimeUnit.SECONDS.toMillis(10))
                }
            })
    }

    private fun didLoadInterstitialAds(interstitialAd: InterstitialAd?) {
        interstitial = interstitialAd
        // Callbacks are attached before adsDidLoad fires, so the ad has them by the time the
        // listener hears it loaded.
        interstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "[Interstitial] Ad was clicked.")
            }

            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "[Interstitial] Ad dismissed fullscreen content.")

                if (isActionAds(FKAdsType.interstitial)) {
                    actionDone = true
                }

                // Each interstitial shows once. The slot is cleared and a reload starts before the
                // listener is told of the dismissal.
                interstitial = null
                reloadInterstitialAds()

                adsListener?.adsDidDismiss(FKAdsType.interstitial)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                Log.e(TAG, "[Interstitial] Ad failed to show fullscreen content.")
                interstitial = null
                adsListener?.adsDidFail(FKAdsType.interstitial, adError.message)
                reloadInterstitialAds()
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "[Interstitial] Ad recorded an impression.")
                if (isActionAds(FKAdsType.interstitial)) {
                    actionDone = true
                }
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "[Interstitial] Ad showed fullscreen content.")
                if (isActionAds(FKAdsType.interstitial)) {
                    actionDone = true
                }
            }
        }
        adsListener?.adsDidLoad(FKAdsType.interstitial)
    }

    /// MARK - StartApp Functions

    /**
     * Shows the ad if one isn't already showing.
     */
    fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: OnShowAdCompleteListener
    ) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d(TAG, "[Start] The app open ad is already showing.")
            return
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (appOpenAd == null) {
            Log.d(TAG, "[Start] The app open ad is not ready yet.")
            // The caller is told to continue at once instead of waiting for a load.
            onShowAdCompleteListener.onShowAdComplete()
            reloadStartApp()
            return
        }
        // Callbacks are set on each call and capture this call's onShowAdCompleteListener.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(TAG, "[Start] Ad dismissed fullscreen content.")
                appOpenAd = null
                isShowingAd = false
                showedOnce = true

                adsListener?.adsDidDismiss(FKAdsType.startApp)

                onShowAdCompleteListener.onShowAdComplete()
                reloadStartApp()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d(
                    TAG, "[Start]" + adError.message
                )
                // Unlike dismissal, a failed show leaves showedOnce unchanged and does not notify
                // adsListener.
                appOpenAd = null
                isShowingAd = false
                onShowAdCompleteListener.onShowAdComplete()
                reloadStartApp()
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d(TAG, "[Start] Ad showed fullscreen content.")
            }
        }
        // Set before show so a second call during display returns early. Only dismissal or a
        // failed show clears it.
        isShowingAd = true
        appOpenAd?.show(activity)
    }

    private fun reloadStartApp() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || appOpenAd != null) {
            return
        }
        isLoadingAd = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(MyApplication.appContext,
            "YOUR_APP_OPEN_AD_UNIT_ID",
            request,
            1,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // Called when an app open ad has loaded.
                    Log.d(TAG, "[Reward] Ad was loaded.")
                    appOpenAd = ad
                    isLoadingAd = false
                    adsListener?.adsDidLoad(FKAdsType.startApp)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Called when an app open ad has failed to load.
                    Log.d(TAG, loadAdError.message)
                    isLoadingAd = false
                }
            })
    }

    // MARK - Reward Functions
    /// Shows a rewarded video if one is loaded, otherwise starts loading one.
    fun showRewardAds(activity: Activity) {
        // A reward is reported only through OnUserEarnedRewardListener. Closing without earning it
        // sends only adsDidDismiss.
        if (rewardAd != null) {
            rewardAd?.show(
                activity,
                OnUserEarnedRewardListener { rewardItem ->
                    // Handle the reward.
                    Log.d(TAG, "[Reward] User earned the reward.")
                    if (isActionAds(FKAdsType.reward)) {
                        actionDone = true
                    }
                    adsListener?.adsRewardDidEarnReward()
                })
        } else {
            Log.d(TAG, "[Reward] The rewarded ad wasn't ready yet.")
            reloadRewardAds()
        }
    }

    private fun reloadRewardAds() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(MyApplication.appContext,
            "YOUR_REWARDED_AD_UNIT_ID",
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the error.
                    Log.d(TAG, "[Reward] Load error: $loadAdError")
                    rewardAd = null

                    // Reward loads retry every 10 seconds until one succeeds, separately from the
                    // other kinds.
                    Handler(Looper.getMainLooper()).postDelayed({
                        reloadRewardAds()
                    }, TimeUnit.SECONDS.toMillis(10))

                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    didLoadRewardAds(rewardedAd)
                    Log.d(TAG, "[Reward] Ad was loaded.")
                }
            })
    }

    private fun didLoadRewardAds(rewardedAd: RewardedAd?) {
        rewardAd = rewardedAd
        rewardAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "[Reward] Ad was clicked.")
            }

            // Dismissal does not set actionDone. For reward ads only an impression or an earned
            // reward does.
            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "[Reward] Ad dismissed fullscreen content.")
                rewardAd = null
                adsListener?.adsDidDismiss(FKAdsType.reward)
                reloadRewardAds()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                Log.e(TAG, "[Reward] Ad failed to show fullscreen content.")
                rewardAd = null
                adsListener?.adsDidFail(FKAdsType.reward, adError.message)
                reloadRewardAds()
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "[Reward] Ad recorded an impression.")
                if (isActionAds(FKAdsType.reward)) {
                    actionDone = true
                }
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "[Reward] Ad showed fullscreen content.")
            }
        }
        adsListener?.adsDidLoad(FKAdsType.reward)
    }
}
