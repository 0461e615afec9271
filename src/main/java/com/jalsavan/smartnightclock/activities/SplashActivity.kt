package com.jalsavan.smartnightclock.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.jalsavan.smartnightclock.R
import com.module.activities.ExitActivity
import listeners.ActivityCallbacks

/**
 * The launcher and the app's home: Clock Style, World Clock, Events and Settings. Back asks
 * whether to leave the app.
 */
class SplashActivity : BaseActivity(), ActivityCallbacks {

    override fun getLayoutId(): Int? {
        return R.layout.activity_splash
    }

    override fun getPresenter(): ActivityCallbacks {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.app_name)
        findViewById<AppCompatTextView>(R.id.tvClockStyle).setOnClickListener { open(ClockStyleActivity::class.java) }
        findViewById<AppCompatTextView>(R.id.tvWorldClock).setOnClickListener { open(WorldClockActivity::class.java) }
        findViewById<AppCompatTextView>(R.id.tvEvents).setOnClickListener { open(EventActivity::class.java) }
        findViewById<AppCompatTextView>(R.id.tvSettings).setOnClickListener { open(SettingActivity::class.java) }
    }

    private fun open(screen: Class<*>) {
        launchActivity(Intent(this, screen))
    }

    override fun onComplete() {
    }

    override fun onBackPressed() {
        launchActivity(Intent(this, ExitActivity::class.java))
    }
}
