/*
 * Renders the home-screen clock widget. onUpdate stores each widget id under "widgetId_Analog" and
 * calls updateWidget for it. updateWidget builds an AnalogClock view from drawable ids kept in
 * AppPref, sizes it to 400 by 400, converts it with toBitmap and pushes the image together with a
 * tap intent that opens SplashActivity. After the loop, onUpdate starts ForegroundService if
 * getInstance returns null, and 300 ms later asks whatever instance exists to
 * scheduleWidgetUpdate, so the refresh runs after the start request rather than in the same call.
 */
package com.jalsavan.smartnightclock.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.customfiles.AnalogClock
import com.jalsavan.smartnightclock.services.ForegroundService
import extensions.toBitmap

class NewAppWidget : AppWidgetProvider() {

    /**
     * Does nothing while getInstance is null, so a refresh that fires before the service exists is
     * dropped.
     */
    private fun refreshRunningService() {
        if (ForegroundService.getInstance() != null) {
            ForegroundService.getInstance()!!.scheduleWidgetUpdate()
        }
    }

    private fun startForegroundService(context: Context) {
        val serviceIntent = Intent(context, ForegroundService::class.java)
        ContextCompat.startForegroundService(context, serviceIntent)
    }

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Request code 0 and the same intent for every widget id yield one shared PendingIntent,
        // so all widgets open the same screen.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, SplashActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        val views = RemoteViews(context.packageName, R.layout.new_app_widget)
        val appPref = AppPref.getInstance()
        // Stored values are drawable resource ids; when a key is absent, the first built-in set is
        // used.
        val bgDrawable = appPref.sharedPreferences.getInt("analogBg", R.drawable.ic_bg1)
        val hourDrawable = appPref.sharedPreferences.getInt("analogHour", R.drawable.ic_hour1)
        val minDrawable = appPref.sharedPreferences.getInt("analogMin", R.drawable.ic_min1)
        val secDrawable = appPref.sharedPreferences.getInt("analogSec", R.drawable.ic_min1)
        val customClock: View = AnalogClock(context, null, 0, bgDrawable, hourDrawable, minDrawable, secDrawable)
        // The view is never attached to a window, so it gets explicit bounds here; without layout
        // it would have zero size when drawn.
        customClock.layout(0, 0, 400, 400)
        views.setImageViewBitmap(R.id.customClock, customClock.toBitmap())
        views.setOnClickPendingIntent(R.id.customClock, pendingIntent)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        appWidgetIds.forEach {
            // Each pass overwrites the same key, so after the loop only the last id in
            // appWidgetIds stays stored.
            AppPref.getInstance().setValue("widgetId_Analog", it)
            updateWidget(context, appWidgetManager, it)
        }
        if (ForegroundService.getInstance() == null) {
            startForegroundService(context)
        }
        Handler().postDelayed({ refreshRunningService() }, 300)
    }
}
