/*
 * Relays the system minute tick to a single listener and ignores any other action.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import listeners.MinuteTickListener

/** Hands the once-a-minute TIME_TICK to its listener. */
class TimeTickReceiver : BroadcastReceiver() {
    /**
     * Null until setListener runs, so ticks received before then are dropped.
     */
    private var listener: MinuteTickListener? = null

    fun setListener(listener: MinuteTickListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_TIME_TICK) listener?.onMinuteTick()
    }
}
