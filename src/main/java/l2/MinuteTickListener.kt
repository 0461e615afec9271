package l2

interface MinuteTickListener {
    fun onMinuteTick()
}
