package core

import android.app.Application
import androidx.work.Configuration

/**
 * The application base: WorkManager initialises on demand from the configuration given here.
 */
abstract class CoreApplication : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
