package listeners

/**
 * Told by BaseActivity when a flow it started (a purchase, the consent form) has finished.
 */
interface ActivityCallbacks {
    fun onComplete()
}
