package core

import android.app.Application
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalsavan.smartnightclock.notification.workmanager.NotificationWorkStart

/**
 * Starts the app's background work when the application is created.
 */
object AppInitializer {
    fun setup(app: Application) {
        // KEEP: the starter runs once; it schedules the 12-hour notification itself.
        WorkManager.getInstance(app).enqueueUniqueWork(
            NotificationWorkStart::class.java.name,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(NotificationWorkStart::class.java).build()
        )
    }
}
