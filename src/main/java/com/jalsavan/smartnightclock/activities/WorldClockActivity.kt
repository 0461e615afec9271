/*
 * Shows a live clock above the user's chosen world cities, which are kept as one JSON array in
 * shared preferences under "SelectedCites". A city is added by launching CitySelectionActivity
 * with request code 133. The returned city is appended, the whole list is serialized again and
 * saved, and AdManager.notifyRefresh is called. Removal through the adapter callback follows the
 * same save-then-notify path. The refresh listener registered in init then rereads the preference
 * and binds a fresh SelectedCityAdapter, so the list on screen is rebuilt from storage rather than
 * patched.
 */
package com.jalsavan.smartnightclock.activities

import adapters.SelectedCityAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.clockview.DateTimeView
import com.common.module.storage.AppPref
import com.common.module.view.CustomRecyclerView
import com.google.gson.Gson
import com.jalsavan.smartnightclock.R
import ads.AdManager
import com.jalsavan.smartnightclock.datalayers.database.CityListModel
import com.jalsavan.smartnightclock.datalayers.database.SelectedCityModel
import listeners.ActivityCallbacks
import listeners.SelectedCityListener
import utils.AdHelper
import logging.Logger

class WorldClockActivity : BaseActivity(),ActivityCallbacks,SelectedCityListener {

    private val TAG = "WorldClockActivity"
    /**
     * Replaced as a whole when stored JSON is parsed; saveCity and onCityRemoved change it in
     * place and then persist all of it.
     */
    private var selectedCities = mutableListOf<SelectedCityModel>()
    private lateinit var selectedCitiesAdapter: SelectedCityAdapter
    /**
     * Stays null until setupClock builds the view, and is replaced on each setupClock call.
     */
    private var clockView: DateTimeView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_world_clock
    }

    override fun getPresenter(): ActivityCallbacks {
       return this
    }

    /**
     * Reached through the ActivityCallbacks presenter returned by getPresenter, and reloads both
     * the banner and the interstitial.
     */
    override fun onComplete() {
        setupAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        setupToolbar()
        setupAds()
        setupClock(R.font.semibold,0,R.color.light_pink,R.color.light_blue,advancedGradient = false,layoutMode = 0)
        // The recycler gets its empty view before loadSelectedCities binds the first adapter.
        setupEmptyView()
        loadSelectedCities()
        setClickListeners()
        // When a refresh is signalled, the stored cities are read again and a new adapter is bound.
        AdManager.addRefreshListener(this){
            loadSelectedCities()
        }
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatTextView>(R.id.tvAddCity).setOnClickListener {
            // Assigns the activity's own intent property, not a local. The code 133 is the one
            // onActivityResult matches.
            intent = Intent(this,CitySelectionActivity::class.java)
            startActivityForResult(intent, 133)
        }
    }

    private fun setupAds() {
        AdHelper.loadBannerAd(this, findViewById(R.id.rlAds))
        AdHelper.loadInterstitialAd(this)
    }

    private fun loadSelectedCities() {
        // A missing preference reads as "", which skips parsing and leaves the current list as it
        // is.
        val cities = AppPref.getInstance().sharedPreferences.getString("SelectedCites", "") as String
        if (cities.isNotEmpty()) {
            val gson = Gson()
            // For a List type Gson builds an ArrayList, so the later add and remove calls work on
            // the parsed result.
            selectedCities = gson.fromJson(cities, CityListTypeToken().type)
        }
        // A new adapter is created on every load, including each refresh, instead of notifying the
        // old one.
        selectedCitiesAdapter = SelectedCityAdapter(this,selectedCities,this)
        findViewById<CustomRecyclerView>(R.id.rvSelectedCities).setAdapter(selectedCitiesAdapter)
        // This only turns the empty view on; turning it off is left to the recycler's own
        // empty-view handling.
        if(selectedCities.isEmpty()) findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
    }

    private fun setupClock(
        font: Int,
        solidColor: Int,
        gradientStartColor: Int,
        gradientEndColor: Int,
        advancedGradient: Boolean,
        layoutMode: Int
    ) {
        // Clears any earlier clock first, so a repeated setupClock call does not stack a second
        // DateTimeView in rlClock.
        if (findViewById<RelativeLayout>(R.id.rlClock).parent != null) findViewById<RelativeLayout>(
            R.id.rlClock
        ).removeAllViews()
        clockView = DateTimeView(
            this, null, 0,
            solidColor,
            font,
            R.dimen.largerSize,
            R.dimen.normalSize,
            R.color.transparent,
            gradientStartColor,
            gradientEndColor,
            1,
            advancedGradient,
            layoutMode
        )
        findViewById<RelativeLayout>(R.id.rlClock).addView(clockView)
    }

    private fun saveCity(cityData: CityListModel){
        // Appends without looking for an existing entry, so choosing the same city twice stores it
        // twice.
        selectedCities.add(SelectedCityModel(cityName = cityData.cityName,countryName = cityData.countryName, timeZone = cityData.timeZone))
        val gson = Gson()
        val savedCities = gson.toJson(selectedCities)
        AppPref.getInstance().setValue("SelectedCites", savedCities)
        AdManager.notifyRefresh()
    }

    private fun setupToolbar() {
        findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(R.drawable.ic_back)
        findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.world_clock)
    }

    private fun setupEmptyView() {
        findViewById<CustomRecyclerView>(R.id.rvSelectedCities).setEmptyView(findViewById<View>(R.id.emptyView))
        findViewById<CustomRecyclerView>(R.id.rvSelectedCities).setEmptyData(R.drawable.ic_empty_recyclerview,""){
            intent = Intent(this,CitySelectionActivity::class.java)
            startActivityForResult(intent, 133)
        }
    }

    override fun onCityRemoved(selectedCityModel: SelectedCityModel) {
        // List.remove drops only the first element equal to the argument. If nothing matches, the
        // unchanged list is still saved and a refresh is still sent.
        selectedCities.remove(selectedCityModel)
        val gson = Gson()
        val savedCities = gson.toJson(selectedCities)
        AppPref.getInstance().setValue("SelectedCites", savedCities)
        AdManager.notifyRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // BaseApplication locks on a process ON_STOP. Returning from a child activity clears that
        // lock before the result is handled.
        lockManager.setLocked(false)
        // Only RESULT_OK with request code 133 is acted on; every other result is ignored.
        when(resultCode) {
            RESULT_OK -> {
                when(requestCode) {
                    133 -> {
                        // Expects a CityListModel under "CityData". A null intent or a missing
                        // extra makes the cast to a non-null type throw.
                        val city = data?.getSerializableExtra("CityData") as CityListModel
                        Logger.log(TAG, city.cityName)
                        saveCity(city)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // The interstitial is requested before the activity finishes through the default back
        // handling.
        AdHelper.showInterstitialAd(this)
        super.onBackPressed()
    }
}
