package com.common.module.model

/**
 * One app the ad server offers: the name and the logo url the Play Store dialog shows.
 */
data class AdsOfThisCategory(
    var appName: String? = null,
    var appLogo: String? = null
)
