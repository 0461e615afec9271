package com.common.module.model

/**
 * The ad server's answer to getServerAdsUsingAppKey: the apps it offers for this app's key.
 */
data class AdDataResponse(
    var data: List<AdsOfThisCategory>? = null
)
