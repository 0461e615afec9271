/*
 * Relays screen-state broadcasts to a single listener and ignores any other action.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import listeners.ScreenStateListener

/** Hands SCREEN_ON and SCREEN_OFF to its listener. */
class ScreenReceiver : BroadcastReceiver() {
    /**
     * Null until setListener runs, so broadcasts before then are dropped; a later call replaces
     * the earlier listener.
     */
    private var listener: ScreenStateListener? = null

    fun setListener(listener: ScreenStateListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> listener?.onScreenOn()
            Intent.ACTION_SCREEN_OFF -> listener?.onScreenOff()
        }
    }
}
