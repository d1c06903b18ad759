// Stand-in for the ad service's SDK, which no registry here serves: it is not rebuilt. Loads answer
// "no ad" unless a test's own call sets MobileAds.fillForTests; a shown ad closes itself at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    /** Set only by a test's own call: loads then succeed. */
    var fillForTests = false

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete() }
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    override fun toString() = "LoadAdError($code, $message)"
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}

    /** Answers a load on the main thread: the ad when filled, else "no ad". */
    internal fun answer(ad: T) {
        Handler(Looper.getMainLooper()).post {
            if (MobileAds.fillForTests) onAdLoaded(ad) else onAdFailedToLoad(LoadAdError(3, "No fill."))
        }
    }
}

/** What every full-screen ad of the stand-in does when shown: the user closes it at once. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    protected fun present(beforeDismiss: () -> Unit = {}) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdImpression()
        Handler(Looper.getMainLooper()).post {
            beforeDismiss()
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}
