/*
 * Stores and reads typed settings in two private SharedPreferences files through one process-wide
 * AppPref instance. Call initialize once with a Context before any getInstance call. getValue and
 * setValue work on the user_data file, and getAppValue and setAppValue work on the app_hint_data
 * file. Each read picks the matching typed getter from the reified type argument. Each write picks
 * the typed putter from the runtime type of the value and commits with apply.
 */
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

class AppPref (mContext: Context) {
    /**
     * Read and written by getValue, setValue, clearUserData and clearAppData.
     */
    var sharedPreferences: SharedPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * A second, separate file, reached through getAppValue, setAppValue, edit(isApp = true) and
     * clearAppData, so clearUserData leaves it untouched.
     */
    var sharedPreferencesApp: SharedPreferences = mContext.getSharedPreferences(PREF_HINT_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREF_NAME = "user_data"
        private const val PREF_HINT_NAME = "app_hint_data"

        // Stays null until initialize runs. After that it holds the single shared instance.
        private var instance: AppPref? = null

        const val EEA_USER_KEY = "EEA_USER"
        const val REMOVE_ADS_KEY = "REMOVE_ADS_KEY"

        // Many of the keys below come as sets of four: a base name plus Edge, SS and EdgeSS
        // variants, each stored under its own key.
        const val SCREEN_SAVER = "ScreenSaver"
        const val SELECTED_CITIES = "SelectedCites"
        const val POSITION = "position"
        const val POSITION_EDGE = "positionEdge"
        const val POSITION_SS = "positionSS"
        const val POSITION_EDGE_SS = "positionEdgeSS"
        const val FONT = "font"
        const val FONT_EDGE = "fontEdge"
        const val FONT_SS = "fontSS"
        const val FONT_EDGE_SS = "fontEdgeSS"
        const val ORIENTATION = "orientation"
        const val ORIENTATION_EDGE = "orientationEdge"
        const val ORIENTATION_SS = "orientationSS"
        const val ORIENTATION_EDGE_SS = "orientationEdgeSS"

        const val TTS = "tts"
        const val TTS_TIME_INTERVAL = "ttsTimeInterval"
        const val TTS_TIMER = "ttsTimer"
        const val WHICH_CLOCK = "whichClock"
        const val CLOCK_1 = "clock1"
        const val CLOCK_4 = "clock4"
        const val CLOCK_5 = "clock5"
        const val CLOCK_9 = "clock9"
        const val CLOCK_13 = "clock13"

        const val COLOR_SELECTION = "colorSelection"
        const val GRADIENT_1 = "gradient1"
        const val GRADIENT_2 = "gradient2"
        const val SOLID_COLOR = "solidColor"

        const val COLOR_SELECTION_EDGE = "colorSelectionEdge"
        const val GRADIENT_1_EDGE = "gradient1Edge"
        const val GRADIENT_2_EDGE = "gradient2Edge"
        const val SOLID_COLOR_EDGE = "solidColorEdge"

        const val COLOR_SELECTION_SS = "colorSelectionSS"
        const val GRADIENT_1_SS = "gradient1SS"
        const val GRADIENT_2_SS = "gradient2SS"
        const val SOLID_COLOR_SS = "solidColorSS"

        const val COLOR_SELECTION_EDGE_SS = "colorSelectionEdgeSS"
        const val GRADIENT_1_EDGE_SS = "gradient1EdgeSS"
        const val GRADIENT_2_EDGE_SS = "gradient2EdgeSS"
        const val SOLID_COLOR_EDGE_SS = "solidColorEdgeSS"

        const val ANALOG_HOUR = "analogHour"
        const val ANALOG_HOUR_SS = "analogHourSS"

        const val ANALOG_MIN = "analogMin"
        const val ANALOG_MIN_SS = "analogMinSS"

        const val ANALOG_SEC = "analogSec"
        const val ANALOG_SEC_SS = "analogSecSS"

        const val ANALOG_BG = "analogBg"
        const val ANALOG_BG_SS = "analogBgSS"

        const val IS_FROM_PLAY_STORE = "IS_FROM_PLAY_STORE"
        const val IS_PURCHASE_PENDING = "IS_PURCHASE_PENDING"

        const val IS_STATUS_CHANGED = "isStatusChanged"

        // Throws if initialize has not run yet, because a null instance cannot be cast to AppPref.
        @Synchronized
        fun getInstance() = instance as AppPref

        // Builds the instance only when none exists, so later calls, even with another Context,
        // keep the first instance.
        fun initialize(context: Context) {
            if (instance == null) {
                instance = AppPref(context)
            }
        }
    }

    /**
     * Empties both preference files. Each file gets its own editor and apply.
     */
    private fun clearAppData() {
        sharedPreferences.edit()
            .clear()
            .apply()
        sharedPreferencesApp.edit()
            .clear()
            .apply()
    }

    /**
     * Empties only user_data, so values written with setAppValue survive.
     */
    private fun clearUserData() {
        sharedPreferences.edit()
            .clear()
            .apply()
    }

    /**
     * Opens one editor on the chosen file, lets block queue any number of puts, then applies them
     * together in one commit.
     */
    private inline fun edit(isApp: Boolean = false, block: (SharedPreferences.Editor) -> Unit) {
        val editor = if (isApp) {
            sharedPreferencesApp.edit()
        } else {
            sharedPreferences.edit()
        }

        block(editor)

        editor.apply()
    }

    /**
     * Declared inside AppPref, so it can only be called where an AppPref is the receiver, for
     * example with(AppPref.getInstance()) { sharedPreferencesApp.get<Int>(TTS_TIMER) }.
     */
    inline fun <reified T: Any> SharedPreferences.get(
        key: String,
        defaultValue: T? = null
    ): T {
        // The function is inline with a reified T so that T::class is known at runtime and can
        // choose the typed getter.
        return when (T::class) {
            String::class ->
                getString(key, defaultValue as? String) as T
            // A default that is missing or of the wrong type falls back to 0. So get<Int>(FONT) on
            // an absent key gives 0, while get<Int>(FONT, 5) gives 5.
            Int::class ->
                getInt(key, defaultValue as? Int ?: 0) as T
            Boolean::class ->
                getBoolean(key, defaultValue as? Boolean ?: false) as T
            Float::class ->
                getFloat(key, defaultValue as? Float ?: 0f) as T
            Long::class ->
                getLong(key, defaultValue as? Long ?: 0L) as T
            else -> TODO("Not yet implemented")
        }
    }

    /**
     * Same type dispatch and fallbacks as get, fixed to the app_hint_data file.
     */
    inline fun <reified T: Any> getAppValue(key: String, defaultValue: T? = null): T {
        // The stored value must have the same type as T. Reading an Int key as a String makes
        // SharedPreferences throw ClassCastException.
        return when (T::class) {
            String::class ->
                sharedPreferencesApp.getString(key, defaultValue as? String) as T
            Int::class ->
                sharedPreferencesApp.getInt(key, defaultValue as? Int ?: 0) as T
            Boolean::class ->
                sharedPreferencesApp.getBoolean(key, defaultValue as? Boolean ?: false) as T
            Float::class ->
                sharedPreferencesApp.getFloat(key, defaultValue as? Float ?: 0f) as T
            Long::class ->
                sharedPreferencesApp.getLong(key, defaultValue as? Long ?: 0L) as T
            else -> TODO("Not yet implemented")
        }
    }

    /**
     * Each branch opens its own editor and calls apply. This updates the in-memory value at once
     * and writes it to disk in the background.
     */
    fun setAppValue(key: String, value: Any?) {
        when (value) {
            // A null value lands in the String branch. putString with null removes the key
            // whatever type it held, so the next read returns the default.
            null, is String -> {
                val sPref = sharedPreferencesApp.edit()
                sPref.putString(key, value as? String)
                sPref.apply()
            }
            is Int -> {
                val sPref = sharedPreferencesApp.edit()
                sPref.putInt(key, value)
                sPref.apply()
            }
            is Boolean -> {
                val sPref = sharedPreferencesApp.edit()
                sPref.putBoolean(key, value)
                sPref.apply()
            }
            is Float -> {
                val sPref = sharedPreferencesApp.edit()
                sPref.putFloat(key, value)
                sPref.apply()
            }
            is Long -> {
                val sPref = sharedPreferencesApp.edit()
                sPref.putLong(key, value)
                sPref.apply()
            }
            else -> TODO("Not yet implemented")
        }
    }

    /**
     * Reads user_data. For example, after setValue(POSITION, 3), getValue<Int>(POSITION) returns
     * 3, and before any write it returns 0.
     */
    inline fun <reified T: Any> getValue(key: String, defaultValue: T? = null): T {
        return when (T::class) {
            String::class ->
                sharedPreferences.getString(key, defaultValue as? String) as T
            Int::class ->
                sharedPreferences.getInt(key, defaultValue as? Int ?: 0) as T
            Boolean::class ->
                sharedPreferences.getBoolean(key, defaultValue as? Boolean ?: false) as T
            Float::class ->
                sharedPreferences.getFloat(key, defaultValue as? Float ?: 0f) as T
            Long::class ->
                sharedPreferences.getLong(key, defaultValue as? Long ?: 0L) as T
            else -> TODO("Not yet implemented")
        }
    }

    /**
     * The branch is chosen by the runtime type of value. A Kotlin Int literal therefore goes
     * through putInt, and 3L goes through putLong.
     */
    fun setValue(key: String, value: Any?) {
        when (value) {
            // Storing null here clears the key from user_data. For example,
            // setValue(SELECTED_CITIES, null) makes getValue<String>(SELECTED_CITIES, "x") return
            // "x".
            null, is String -> {
                val sPref = sharedPreferences.edit()
                sPref.putString(key, value as? String)
                sPref.apply()
            }
            is Int -> {
                val sPref = sharedPreferences.edit()
                sPref.putInt(key, value)
                sPref.apply()
            }
            is Boolean -> {
                val sPref = sharedPreferences.edit()
                sPref.putBoolean(key, value)
                sPref.apply()
            }
            is Float -> {
                val sPref = sharedPreferences.edit()
                sPref.putFloat(key, value)
                sPref.apply()
            }
            is Long -> {
                val sPref = sharedPreferences.edit()
                sPref.putLong(key, value)
                sPref.apply()
            }
            else -> TODO("Not yet implemented")
        }
    }
}
