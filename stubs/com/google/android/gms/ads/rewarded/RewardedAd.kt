// Stand-in for the ad service's rewarded ad (see ../Ads.kt): the reward is earned just before the ad closes.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor() : FullScreenAd() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present { listener.onUserEarnedReward(RewardItem()) }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            callback.answer(RewardedAd())
    }
}
