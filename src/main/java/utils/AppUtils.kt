package utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

object AppUtils {
    /** The boolean extra that marks an intent opened from a reminder notification. */
    fun getNotificationExtraKey() = "isFromNotification"

    /** The id of ForegroundService's own notification. */
    fun getNotificationId() = 1001

    /** How often ForegroundService redraws the widget, in milliseconds. */
    fun getWidgetUpdateDelay() = 1000L

    fun isAppInForeground() =
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
