/*
 * Receives ad load, dismiss, failure and reward events from FKAdsManager, each tagged with its
 * FKAdsType.
 */
package com.privovia.melmod.models

interface FKAdsManagerListener {
    fun adsRewardDidEarnReward()
    fun adsDidDismiss(type: FKAdsType)
    fun adsDidFail(type: FKAdsType, error: String?)
    fun adsDidLoad(type: FKAdsType)
}
