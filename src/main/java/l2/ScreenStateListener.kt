package l2

interface ScreenStateListener {
    fun onScreenOn()
    fun onScreenOff()
}
