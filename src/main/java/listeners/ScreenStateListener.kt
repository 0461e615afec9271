/*
 * Receives screen-on and screen-off notices relayed by ScreenReceiver.
 */
package listeners

interface ScreenStateListener {
    fun onScreenOn()
    fun onScreenOff()
}
