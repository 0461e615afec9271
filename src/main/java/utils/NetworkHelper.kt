/*
 * Gathers connectivity, notification, sharing and store-page helpers. Every method takes its
 * context or activity as an argument, and initialize only stores the application context.
 */
package utils

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.activities.SplashActivity

object NetworkHelper {
    private lateinit var appContext: Context

    fun initialize(context: Context) {
        // Keeps the application context instead of the one passed, so an activity passed here is
        // not held by this object.
        appContext = context.applicationContext
    }

    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call yields null, which is not equal to true, so the result
        // is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The intent a notification of the app opens: its launcher screen. */
    fun getNotificationIntent(context: Context) = Intent(context, SplashActivity::class.java)

    fun showNotification(context: Context, channelId: String, id: Int, title: String, body: String, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O on. Creating a channel with an id that
        // already exists adds no second channel, so this can run before every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // id serves as both the request code and the notification id. A new notification with the
        // same id replaces the shown one, and FLAG_UPDATE_CURRENT puts the new intent's extras
        // into the existing pending intent.
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        manager.notify(id, notification)
    }

    fun shareApp(activity: Activity, message: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
        // The chooser lets the user pick the app that sends the text, under the share_app title.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)))
    }

    fun openPlayStore(activity: Activity) {
        // First tries the store app's market scheme; if no app handles it, the store's web page is
        // opened instead.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
            )
        }
    }
}
