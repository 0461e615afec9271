/*
 * Runs as a foreground service that keeps a quiet ongoing notification, listens for screen on/off
 * and once-a-minute time broadcasts, and acts on them according to stored preferences. onCreate
 * publishes the instance through the companion's getInstance and then runs initialize, which posts
 * the notification and calls startForeground before registering the screen receiver, creating the
 * text-to-speech engine and registering the tick receiver. Each minute tick may speak the current
 * time, and each screen-off may open OverlayClockActivity. scheduleWidgetUpdate starts a
 * self-repeating handler loop that redraws the analog widget, and onDestroy stops that loop, the
 * speech engine and both receivers.
 */
package com.jalsavan.smartnightclock.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.activities.OverlayClockActivity
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.widget.NewAppWidget
import listeners.MinuteTickListener
import listeners.ScreenStateListener
import receivers.ScreenReceiver
import receivers.TimeTickReceiver
import utils.AppUtils
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ForegroundService : Service(), ScreenStateListener, MinuteTickListener {

    private val tag = ForegroundService::class.java.simpleName

    private var screenReceiver: ScreenReceiver? = null
    private var timeTickReceiver: TimeTickReceiver? = null
    private lateinit var manager: NotificationManager
    private lateinit var notificationChannel: NotificationChannel
    private lateinit var builder: NotificationCompat.Builder

    /**
     * A Handler built without a Looper binds to the creating thread's looper, which for a service
     * is the main thread, so widget refreshes run there.
     */
    private val handler = Handler()
    private var tts: TextToSpeech? = null

    /**
     * Assigned only in scheduleWidgetUpdate; updateWidget and onDestroy read it, so it must not be
     * touched before that call.
     */
    private lateinit var runnable: Runnable


    /*DEFAULT IMPLEMENTATION OF SERVICE*/
    override fun onCreate() {
        super.onCreate()
        // Set before initialize so getInstance returns this service as soon as creation begins.
        _instance = this
        initialize()
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY means the system will not recreate the service on its own if it kills
        // the process.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        _instance = null
        tts?.shutdown()
        try {
            // If scheduleWidgetUpdate never ran, reading the lateinit runnable throws; the catch
            // keeps the receiver cleanup below running.
            handler.removeCallbacks(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // unregisterReceiver throws when a receiver was never registered, so each call is
            // guarded on its own.
            unregisterReceiver(screenReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            unregisterReceiver(timeTickReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initialize() {
        // The notification comes first so the service is in the foreground before anything else is
        // set up.
        setupNotification()
        registerScreenReceiver()
        initTts()
        registerTimeTickReceiver()
    }

    private fun initTts() {
        // Initialization reports back through the listener; only on SUCCESS is US English chosen,
        // and missing or unsupported language data is just logged.
        tts = TextToSpeech(applicationContext, TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = tts?.setLanguage(Locale.US)
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Logger.log(tag, "This Language is not supported")
                }
            } else {
                Logger.log(tag, "Initialization Failed!")
            }
        })
    }

    private fun speak(text: String) {
        // QUEUE_FLUSH drops anything still queued or playing, so the newest time replaces an older
        // announcement.
        tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
    }

    // Refreshes the analog widget and schedules the next refresh
    private fun updateWidget(widgetManager: AppWidgetManager) {
        // The widget id comes from the "widgetId_Analog" preference, defaulting to 0 when none is
        // stored.
        NewAppWidget().updateWidget(this, widgetManager, AppPref.getInstance().sharedPreferences.getInt("widgetId_Analog", 0))
        // Reposts the same runnable, which calls back into this method, so refreshes repeat every
        // AppUtils.getWidgetUpdateDelay() until onDestroy removes it.
        handler.postDelayed(runnable, AppUtils.getWidgetUpdateDelay())
    }

    private fun registerScreenReceiver() {
        screenReceiver = ScreenReceiver()
        val screenFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            priority = 100
        }
        // The listener is attached before registering so the first broadcast already has a
        // callback.
        screenReceiver!!.setListener(this)
        registerReceiver(screenReceiver, screenFilter)
    }

    private fun registerTimeTickReceiver() {
        timeTickReceiver = TimeTickReceiver()
        timeTickReceiver!!.setListener(this)
        // ACTION_TIME_TICK arrives once per minute and is delivered only to receivers registered
        // in code, as here.
        registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    private fun setupNotification() {
        // The package name serves as the channel id, and the builder below uses the same id.
        val channelId = packageName
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance plus no sound, lights colour and zero vibration keep the ongoing
            // notification silent.
            notificationChannel = NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW).apply {
                description = getString(R.string.scheduled_notification)
                enableLights(true)
                setSound(null, null)
                // VISIBILITY_SECRET hides the notification on the lock screen.
                lockscreenVisibility = Notification.VISIBILITY_SECRET
                lightColor = Color.BLUE
                enableVibration(false)
                vibrationPattern = longArrayOf(0)
                setShowBadge(false)
            }
            manager.createNotificationChannel(notificationChannel)
        }
        val notificationIntent = Intent(this, SplashActivity::class.java)
        // Not one-shot, so every tap on the ongoing notification opens the app.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        builder = NotificationCompat.Builder(this, channelId).apply {
            setSmallIcon(R.drawable.ic_notification_icon)
            setVibrate(longArrayOf(0))
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setColor(ContextCompat.getColor(this@ForegroundService, R.color.colorAccent))
            setVisibility(NotificationCompat.VISIBILITY_SECRET)
            setStyle(NotificationCompat.BigTextStyle())
            setWhen(0)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
        }

        // Using the same id for notify and startForeground makes the foreground call reuse the
        // posted notification instead of adding a second one.
        manager.notify(AppUtils.getNotificationId(), builder.build())
        startForeground(AppUtils.getNotificationId(), builder.build())
    }

    /*SCREEN STATE INTERFACE METHOD*/
    override fun onScreenOn() {
        Logger.log(tag, "SCREEN ON")
    }

    override fun onScreenOff() {
        Logger.log(tag, "SCREEN OFF")
        // The overlay opens only when the "ScreenSaver" preference is true; it defaults to false.
        if (AppPref.getInstance().sharedPreferences.getBoolean("ScreenSaver", false)) {
            val overlayIntent = Intent(applicationContext, OverlayClockActivity::class.java)
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(overlayIntent)
        }
    }

    /*MINUTE TICK INTERFACE METHOD*/
    override fun onMinuteTick() {
        if (AppPref.getInstance().sharedPreferences.getBoolean("tts", false)) {
            val calendar: Calendar = Calendar.getInstance()
            val minutes = calendar[Calendar.MINUTE]
            // The "ttsTimeInterval" preference (default 5) picks a branch that speaks when the
            // minute is a multiple of it; with 15 at 14:45 it speaks "02:45 PM", and a value other
            // than 5, 10, 15, 20 or 30 matches nothing, so it stays silent.
            when (AppPref.getInstance().sharedPreferences.getInt("ttsTimeInterval", 5)) {
                5 -> when (minutes) {
                    0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55 -> {
                        Logger.log("TTS_q", "CALLED")
                        // "hh:mm a" gives 12-hour time with an AM/PM marker in the device locale.
                        speak(SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(System.currentTimeMillis())))
                    }
                }
                10 -> if (minutes == 0 || minutes == 10 || minutes == 20 || minutes == 30 || minutes == 40 || minutes == 50) {
                    Logger.log("TTS_q", "CALLED")
                    speak(SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(System.currentTimeMillis())))
                }
                15 -> if (minutes == 0 || minutes == 15 || minutes == 30 || minutes == 45) {
                    Logger.log("TTS_q", "CALLED")
                    speak(SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(System.currentTimeMillis())))
                }
                20 -> if (minutes == 0 || minutes == 20 || minutes == 40) {
                    Logger.log("TTS_q", "CALLED")
                    speak(SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(System.currentTimeMillis())))
                }
                30 -> if (minutes == 0 || minutes == 30) {
                    Logger.log("TTS_q", "CALLED")
                    speak(SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(System.currentTimeMillis())))
                }
            }
        }
    }

    fun scheduleWidgetUpdate() {
        val widgetManager = AppWidgetManager.getInstance(this)

        // The runnable captures this widgetManager, so every later refresh reuses it.
        runnable = Runnable {
            updateWidget(widgetManager)
        }

        // Runs the first refresh at once on the calling thread; updateWidget then posts each next
        // one.
        runnable.run()
    }

    companion object {
        /**
         * Non-null only between onCreate and onDestroy.
         */
        private var _instance: ForegroundService? = null

        /**
         * Returns null until onCreate has run and again after onDestroy.
         */
        fun getInstance(): ForegroundService? {
            return _instance
        }
    }
}
