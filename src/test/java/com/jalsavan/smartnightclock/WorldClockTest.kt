/*
 * Tests the world clock end to end: opening it from the launcher, adding cities through the search
 * screen's returned result, removing them, and keeping them across a screen restart. It also
 * checks that the search text survives recreation and covers the bundled city database and the
 * adapter's name filter. The city search loads its list on a background thread, so awaitList polls
 * in real time while advancing the main looper. rows() idles first so the RecyclerView has laid
 * out pending changes.
 */
package com.jalsavan.smartnightclock

import adapters.CitiesAdapter
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.clockview.DateTimeView
import app.listeners.CitySelectListener
import com.common.module.storage.AppPref
import com.jalsavan.smartnightclock.activities.CitySelectionActivity
import com.jalsavan.smartnightclock.activities.SplashActivity
import com.jalsavan.smartnightclock.activities.WorldClockActivity
import com.jalsavan.smartnightclock.datalayers.database.CityListModel
import com.jalsavan.smartnightclock.datalayers.database.NightClockDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WorldClockTest {

    @Before
    fun clearPrefs() {
        AppPref.getInstance().sharedPreferences.edit().clear().commit()
        forgetDatabase()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns only the row views currently attached to the RecyclerView, which can be fewer than
     * the adapter holds if rows lie off screen.
     */
    private fun rows(rv: RecyclerView): List<View> {
        idle()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<android.widget.TextView>(id).text.toString()

    /** Waits out the city search's loader, the query running on its own thread. */
    private fun awaitList(search: CitySelectionActivity) {
        val loader = search.findViewById<View>(R.id.rlLoader)
        val end = System.currentTimeMillis() + 20000
        // Sleeping in real time lets the query thread progress, and idleFor delivers what it
        // posted to the main thread; after 20 s of wall time, the loop gives up and the assertion
        // below fails.
        while (loader.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        // A visible content view means the list finished loading, not merely that the timeout ran
        // out.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.llContent).visibility)
    }

    /** Opens the search from the world clock, picks the one city matching [query], hands it back. */
    private fun addCity(world: WorldClockActivity, query: String, noMatch: String? = null) {
        world.findViewById<AppCompatTextView>(R.id.tvAddCity).performClick()
        val request = shadowOf(world).nextStartedActivityForResult
        // The test expects request code 133 for the search launched from the world clock.
        assertEquals(133, request.requestCode)
        val search = Robolectric.buildActivity(CitySelectionActivity::class.java, request.intent).setup().get()
        awaitList(search)
        val edit = search.findViewById<AppCompatEditText>(R.id.edtSearch)
        val empty = search.findViewById<View>(R.id.llEmptyViewMain)
        assertEquals(View.GONE, empty.visibility)
        // An optional query that matches nothing must show the empty view with the no-city message
        // before the real query is typed.
        if (noMatch != null) {
            edit.setText(noMatch)
            assertEquals(View.VISIBLE, empty.visibility)
            assertEquals(search.getString(R.string.no_city_found), text(empty, R.id.tvEmptyMessage))
        }
        // Filtering follows setText at once, with no looper idle, so the empty view is already
        // hidden on the next line.
        edit.setText(query)
        assertEquals(View.GONE, empty.visibility)
        val found = rows(search.findViewById(R.id.rvCities))
        // The query must match exactly one city, so the picked row is unambiguous.
        assertEquals(1, found.size)
        found[0].performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // Hands the search's result intent to the world clock as the result of the original
        // request, as the framework would on return.
        shadowOf(world).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
    }

    private fun assertRow(row: View, city: String, country: String, zone: String) {
        assertEquals(city, text(row, R.id.tvCityName))
        assertEquals(country, text(row, R.id.tvCountryName))
        // No Locale is passed, so the expected text uses the default locale.
        val format = SimpleDateFormat("hh:mm a").apply { timeZone = TimeZone.getTimeZone(zone) }
        val now = System.currentTimeMillis()
        val shown = text(row, R.id.tvCityTime) + " " + text(row, R.id.tvCityAmPm)
        // Accepts the current or the previous minute, since the clock may roll over between
        // rendering and checking. Example: a row drawn as 09:59 AM and checked at 10:00:00.2
        // matches format(now − 60000).
        assertTrue(shown, shown == format.format(now) || shown == format.format(now - 60000))
    }

    @Test
    fun addTwoCitiesThroughSearchThenRemoveOne() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.tvWorldClock).performClick()
        val world = Robolectric.buildActivity(WorldClockActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        assertEquals(world.getString(R.string.world_clock), world.findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text.toString())
        // The first child of rlClock must be a DateTimeView.
        assertTrue(world.findViewById<android.view.ViewGroup>(R.id.rlClock).getChildAt(0) is DateTimeView)

        // nothing saved: the empty view, whose tap opens the search like "Add city"
        val empty = world.findViewById<View>(R.id.emptyView)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.ivEmptyImage).visibility)
        assertTrue(empty.performClick())
        assertEquals(133, shadowOf(world).nextStartedActivityForResult.requestCode)

        // "TOK" and "york" are expected to find Tokyo and New York, so matching must ignore case
        // and accept part of a name.
        addCity(world, "TOK", noMatch = "zzz")
        addCity(world, "york")
        assertEquals(View.GONE, empty.visibility)
        val rv = world.findViewById<RecyclerView>(R.id.rvSelectedCities)
        var shown = rows(rv)
        assertEquals(2, shown.size)
        // Rows follow the order the cities were added, Tokyo first.
        assertRow(shown[0], "Tokyo", "Japan", "Asia/Tokyo")
        assertRow(shown[1], "New York", "United States", "America/New_York")

        // The row's action icon removes that city, and the change must reach the "SelectedCites"
        // preference.
        shown[0].findViewById<View>(R.id.ivCityAction).performClick()
        shown = rows(rv)
        assertEquals(1, shown.size)
        assertRow(shown[0], "New York", "United States", "America/New_York")
        val stored = AppPref.getInstance().sharedPreferences.getString("SelectedCites", "")!!
        assertTrue(stored, stored.contains("New York") && !stored.contains("Tokyo"))

        // stored across a restart of the screen; removing the last one brings back the empty view
        val again = Robolectric.buildActivity(WorldClockActivity::class.java).setup().get()
        shown = rows(again.findViewById(R.id.rvSelectedCities))
        assertEquals(1, shown.size)
        shown[0].findViewById<View>(R.id.ivCityAction).performClick()
        idle()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.emptyView).visibility)
        // With every city removed, the stored list is the string "[]".
        assertEquals("[]", AppPref.getInstance().sharedPreferences.getString("SelectedCites", ""))
    }

    @Test
    fun searchTextKeptOverRotationFiltersTheListOnceLoaded() {
        val controller = Robolectric.buildActivity(CitySelectionActivity::class.java).setup()
        awaitList(controller.get())
        controller.get().findViewById<AppCompatEditText>(R.id.edtSearch).setText("Tokyo")
        // recreate() destroys and rebuilds the activity as a rotation would; the search text must
        // survive, and the reloaded list must be filtered by it.
        val search = controller.recreate().get()
        awaitList(search)
        assertEquals("Tokyo", search.findViewById<AppCompatEditText>(R.id.edtSearch).text.toString())
        assertEquals(listOf("Tokyo"), rows(search.findViewById(R.id.rvCities)).map { text(it, R.id.tvCityName) })
    }

    @Test
    fun bundledDatabaseOpensAtVersionTwoAndFiltersByName() {
        val db = NightClockDatabase.getInstance(ApplicationProvider.getApplicationContext())
        // An activity context must yield the same database object as the application context.
        assertSame(db, NightClockDatabase.getInstance(Robolectric.buildActivity(SplashActivity::class.java).get())) // one open instance
        val cities = db.nightClockDao().getAllCities()
        assertTrue(cities.size >= 20)
        val tokyo = cities.single { it.cityName == "Tokyo" }
        assertEquals("Japan" to "Asia/Tokyo", tokyo.countryName to tokyo.timeZone)
        // TimeZone.getTimeZone returns GMT for an unknown id, so comparing ids proves that every
        // stored zone id is one Java recognises.
        assertTrue(cities.all { TimeZone.getTimeZone(it.timeZone).id == it.timeZone })
        // MIGRATION_1_2 ran on the version 1 asset: Events exists and is empty
        assertEquals(2, db.openHelper.readableDatabase.version)
        assertEquals(0, db.nightClockDao().getAllEvents().size)
        db.close()

        val adapter = CitiesAdapter(ApplicationProvider.getApplicationContext(), cities, object : CitySelectListener {
            override fun onCitySelected(cityListModel: CityListModel) {}
        })
        adapter.filter("AN")
        // "AN" must match some cities but not all, so the filter narrows the list without emptying
        // it.
        assertTrue(adapter.itemCount in 1 until cities.size)
        adapter.filter("no such place")
        assertEquals(0, adapter.itemCount)
        // An empty filter restores the full list.
        adapter.filter("")
        assertEquals(cities.size, adapter.itemCount)
    }
}
