/*
 * Turns an incoming Firebase message that carries a notification payload into a local notification
 * through NetworkHelper.showNotification. onMessageReceived first fixes the channel id and a
 * per-message notification id, then hands off to showPushNotification, which reads both fields.
 * The tap intent opens SplashActivity only when the app reports being in the foreground. Nothing
 * is posted when the stored REMOVE_ADS_KEY flag is true or when the title or body is missing.
 */
package com.jalsavan.smartnightclock.notification.push.service

import android.content.Intent
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.application.BaseApplication
import utils.NetworkHelper
import java.util.Date
import java.util.Random

class FCMIntentService : FirebaseMessagingService() {
    private var notificationId = 0
    private var channelId: String? = null
    private fun showPushNotification(message: RemoteMessage) {
        val notification = message.notification ?: return
        val title = notification.title
        val body = notification.body
        val splashIntent = Intent(applicationContext, SplashActivity::class.java)
        // Defaults to true, so if the foreground check throws, the splash intent is still used.
        var isAppForeground = true
        try {
            isAppForeground = BaseApplication.isAppInForeground()
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }
        var foregroundIntent: Intent? = null
        if (isAppForeground) {
            foregroundIntent = splashIntent
        }
        // In the background case an empty Intent is passed instead of the splash screen.
        val notificationIntent: Intent = foregroundIntent ?: Intent()
        val isRemoveAds = AppPref.getInstance().sharedPreferences.getBoolean(
            "REMOVE_ADS_KEY", false)
        if (!isRemoveAds) {
            if (channelId != null && title != null && body != null) {
                NetworkHelper.showNotification(
                    this,
                    channelId!!,
                    notificationId,
                    title,
                    body,
                    notificationIntent
                )
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Set before showPushNotification, which skips posting while channelId is null.
        channelId = packageName + "PUSH"
        // Epoch seconds reduced modulo Int.MAX_VALUE: 1,700,000,000 seconds is below the limit and
        // stays 1,700,000,000, so two messages in the same second share an id.
        notificationId = try {
            (Date().time / 1000L % Int.MAX_VALUE).toInt()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Fallback id in the range 10 to 9008.
            Random().nextInt(8999) + 10
        }
        showPushNotification(message)
    }

    override fun onNewToken(mToken: String) {
        super.onNewToken(mToken)
    }
}
