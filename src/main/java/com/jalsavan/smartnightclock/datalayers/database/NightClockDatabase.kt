/*
 * Room database, version 2, holding the City and Events tables behind a single shared instance. On
 * first creation Room copies the prebuilt city data from the bundled asset file. MIGRATION_1_2
 * adds the Events table when an existing version-1 file is opened.
 */
package com.jalsavan.smartnightclock.datalayers.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * exportSchema = false means no schema JSON is written at build time.
 */
@Database(entities = [CityListModel::class, EventModel::class], version = 2, exportSchema = false)
abstract class NightClockDatabase : RoomDatabase() {

    abstract fun nightClockDao(): NightClockDao

    companion object {
        private const val DB_NAME: String = "NightClock_db.db"
        private var instance: NightClockDatabase? = null

        @Synchronized
        fun getInstance(context: Context): NightClockDatabase {
            // The first call builds the Room instance on the application context; later calls
            // return that same open instance.
            instance = instance ?: Room.databaseBuilder(context.applicationContext, NightClockDatabase::class.java, DB_NAME)
                .allowMainThreadQueries()
                .createFromAsset("database/allCityAndLocationData.db")
                .addMigrations(MIGRATION_1_2)
                .build()
            return instance as NightClockDatabase
        }

        /**
         * The created table must match EventModel's columns and types. Otherwise Room's schema
         * check fails when the migrated database is opened.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `Events` (event_id INTEGER, title TEXT, note TEXT, date_and_time TEXT, repeat_period INTEGER , repeat_days TEXT, notification_id TEXT,delay_time INTEGER , PRIMARY KEY(event_id))")
            }
        }
    }
}
