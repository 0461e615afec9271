/*
 * Retrofit endpoint declaration: a GET request for ad data keyed by an app key query parameter,
 * with a nullable response body.
 */
package com.jalsavan.smartnightclock.datalayers.retrofit

import com.common.module.model.AdDataResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiInterface {

    /* ServerAds */
    @GET("/app/getAds")
    fun getServerAdsUsingAppKey(@Query("appKey") appKey: String): Call<AdDataResponse?>
}
