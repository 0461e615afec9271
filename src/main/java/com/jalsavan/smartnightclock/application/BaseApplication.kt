/*
 * Sets up shared services at process start and watches the process lifecycle to lock the app.
 * onCreate stores the singleton, runs AppInitializer, AppPref and NetworkHelper setup, and then
 * registers with ProcessLifecycleOwner. From then on onStateChanged receives process events, and
 * ON_STOP sets BaseActivity.lockManager to locked. WorldClockActivity clears that lock when a
 * child activity returns.
 */
package com.jalsavan.smartnightclock.application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.common.module.storage.AppPref
import com.common.module.utils.setBaseWindowDimensions
import com.jalsavan.smartnightclock.activities.BaseActivity
import core.AppInitializer
import core.CoreApplication
import utils.AppUtils
import utils.NetworkHelper
import java.util.Date
import java.util.Random

class BaseApplication: CoreApplication(), LifecycleEventObserver {
    companion object {
        lateinit var instance: BaseApplication

        private var foreground = true
        fun isAppInForeground() : Boolean {
            return foreground
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                // The check uses AppUtils.isAppInForeground, not the companion's foreground flag.
                if (!AppUtils.isAppInForeground()) BaseActivity.lockManager.setLocked(true)
            }
            else -> {}
        }
    }


    fun generateRandomId(): Int {
        return try {
            // Returns the epoch time in seconds, reduced modulo Int.MAX_VALUE. For example,
            // 1_700_000_000 is below 2_147_483_647, so it is returned unchanged.
            val time = Date().time / 1000
            (time % Int.MAX_VALUE).toInt()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // nextInt(8999) + 10 gives an id from 10 to 9008.
            Random().nextInt(9999 - 1_000) + 10
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppInitializer.setup(this)
        // AppPref must be initialized here, before any activity calls AppPref.getInstance().
        AppPref.initialize(this)
        NetworkHelper.initialize(this)
        setBaseWindowDimensions(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
}
