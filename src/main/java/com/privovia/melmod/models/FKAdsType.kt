/*
 * Tags which of the three ad formats an FKAdsManager listener callback concerns.
 */
package com.privovia.melmod.models

enum class FKAdsType {
    interstitial, reward, startApp
}
