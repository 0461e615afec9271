/*
 * Called once for each minute tick relayed by TimeTickReceiver.
 */
package listeners

interface MinuteTickListener {
    fun onMinuteTick()
}
