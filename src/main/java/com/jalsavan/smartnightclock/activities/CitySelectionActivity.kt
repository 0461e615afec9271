/*
 * Lets the user pick a city stored in the app database and returns it to the calling screen as an
 * activity result. onCreate calls init, which sets up the toolbar, banner, search field and back
 * button and then starts loadList. loadList reads and sorts the cities on an IO coroutine, then on
 * the main thread swaps the loader for the content and builds the adapter. Each change to the
 * search text goes through updateFilter, which filters the adapter and shows the empty view by the
 * filtered count. A tapped city reaches onCitySelected through the adapter, which sets the result
 * and finishes.
 */
package com.jalsavan.smartnightclock.activities

import adapters.CitiesAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import utils.AdHelper
import listeners.ActivityCallbacks
import app.listeners.CitySelectListener
import com.common.module.view.CustomRecyclerView
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.database.CityListModel
import com.jalsavan.smartnightclock.datalayers.database.NightClockDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CitySelectionActivity : BaseActivity(), CitySelectListener, ActivityCallbacks {

    /**
     * Nullable until init assigns it, which happens before loadList reads it through queryCities.
     */
    private var database: NightClockDatabase? = null
    private lateinit var citiesAdapter: CitiesAdapter
    /**
     * Owned by this activity and cancelled in onDestroy; work launched here runs on IO and must
     * switch to Main before touching views.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Assigned on the IO thread in loadList and read only later in that same coroutine, after the
     * assignment.
     */
    private lateinit var allCities: List<CityListModel>

    private fun setupBackButton() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun loadAds() {
        val bannerContainer = findViewById<RelativeLayout>(R.id.rlAds)
        AdHelper.loadBannerAd(this, bannerContainer)
    }

    /**
     * Order matters: the database must be set before loadList runs. The search listener is
     * attached earlier, but its calls do nothing until the adapter exists.
     */
    private fun init() {
        database = NightClockDatabase.getInstance(this)
        setupToolbar()
        loadAds()
        setupSearch()
        setupBackButton()
        loadList()
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            findViewById<AppCompatEditText>(R.id.edtSearch).windowToken, InputMethodManager.HIDE_NOT_ALWAYS
        )
    }


    /**
     * Copies the DAO result into a mutable list and sorts it by cityName in natural String order,
     * which is case-sensitive. For example, "Paris", "Berlin", "amsterdam" becomes "Berlin",
     * "Paris", "amsterdam". Lists with zero or one entry are left as they are.
     */
    private fun queryCities(): List<CityListModel> {
        val cities: MutableList<CityListModel>? = database?.nightClockDao()?.getAllCities()?.toMutableList()
        if (cities != null && cities.size > 1) {
            cities.sortBy { it.cityName }
        }
        return cities!!
    }

    private fun loadList() {
        // The query runs on the IO dispatcher; all view changes after it happen inside
        // withContext(Main), because views may only be touched on the main thread.
        coroutineScope.launch {
            allCities = queryCities()
            withContext(Dispatchers.Main) {
                // Keeps the loader on screen for three seconds before the content appears, however
                // fast the query was.
                delay(3000)
                findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
                // citiesAdapter exists only from here on; search text that came earlier, such as
                // text restored after rotation, is applied now.
                setupRecyclerView(allCities)
                updateFilter(findViewById<AppCompatEditText>(R.id.edtSearch).text.toString())
            }
        }
    }

    private fun updateFilter(text: String) {
        // The empty view is driven by the filtered count, not the full list. Before the list has
        // loaded there is nothing to filter.
        if (!::citiesAdapter.isInitialized) return
        citiesAdapter.filter(text)
        // For example, a search with no matches leaves itemCount at 0, so the empty view is shown.
        findViewById<View>(R.id.llEmptyViewMain).visibility =
            if (citiesAdapter.itemCount != 0) View.GONE else View.VISIBLE
        // Jumps back to the top so the first match is visible after each new filter.
        findViewById<CustomRecyclerView>(R.id.rvCities).scrollToPosition(0)
    }

    private fun setupToolbar() {
        findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(R.drawable.ic_back)
        findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.select_city)
    }

    private fun setupSearch() {
        findViewById<AppCompatEditText>(R.id.edtSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
                // Nothing to do
            }

            // Runs on every keystroke and passes the whole current text, not just the change.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateFilter(s.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
                // Nothing to do
            }
        })
        findViewById<AppCompatEditText>(R.id.edtSearch).setOnEditorActionListener(
            TextView.OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                onSearchAction(v, actionId, event)
            })
    }

    /**
     * Ignores its arguments and only hides the keyboard; returning true marks the editor action as
     * handled.
     */
    private fun onSearchAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        hideKeyboard()
        return true
    }

    /**
     * The empty view starts out visible only when the whole list is empty; after that,
     * updateFilter decides based on the filtered count. The activity passes itself as the
     * listener, so taps reach onCitySelected.
     */
    private fun setupRecyclerView(cities: List<CityListModel>) {
        findViewById<CustomRecyclerView>(R.id.rvCities).setEmptyView(findViewById(R.id.llEmptyViewMain))
        findViewById<CustomRecyclerView>(R.id.rvCities).setEmptyData(getString(R.string.no_city_found), false)
        findViewById<View>(R.id.llEmptyViewMain).visibility = View.GONE
        if (cities.isEmpty()) {
            findViewById<View>(R.id.llEmptyViewMain).visibility = View.VISIBLE
        }
        citiesAdapter = CitiesAdapter(this, cities, this)
        findViewById<CustomRecyclerView>(R.id.rvCities).setAdapter(citiesAdapter)
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_city_selection
    }

    /**
     * The caller receives RESULT_OK with the city under the key "CityData"; putExtra accepts it
     * only as a Parcelable or Serializable type.
     */
    override fun onCitySelected(cityListModel: CityListModel) {
        val intent = Intent()
        intent.putExtra("CityData", cityListModel)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Reloads the banner whenever the ActivityCallbacks completion is reported.
     */
    override fun onComplete() {
        loadAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Cancelling before super stops a load that is still waiting in delay from touching this
     * activity's views after it is destroyed.
     */
    override fun onDestroy() {
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun getPresenter(): ActivityCallbacks {
        return this
    }
}
