/*
 * Shows a two-column grid of ten preset clock styles and opens the customisation screen for the
 * style the user picks. onCreateView inflates the layout and keeps the list view. initViews then
 * attaches the empty view, fills clockModels and installs the adapter, which gets this fragment as
 * its click listener. A picked style comes back through openCustomisation and goes to
 * CustomisationActivity with isFromEdgeClock set to false.
 */
package app.clock.fragments

import adapters.DigitalClockAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.common.module.view.CustomRecyclerView
import com.jalsavan.smartnightclock.activities.CustomisationActivity
import com.jalsavan.smartnightclock.datalayers.model.DigitalClockModel
import com.module.R
import listeners.ClockClickListener

class DigitalClockFragment : Fragment(), ClockClickListener {
    private var clockRecyclerView: CustomRecyclerView? = null
    /**
     * Lives as long as the fragment rather than its view, and setupRecyclerView hands this list to
     * the adapter.
     */
    private val clockModels: MutableList<DigitalClockModel> = mutableListOf()

    /**
     * Needs clockRecyclerView assigned by onCreateView first; if it is null, the two view steps do
     * nothing but the models are still added.
     */
    private fun initViews() {
        setupEmptyView()
        addClockModels()
        setupRecyclerView()
    }

    /**
     * Appends to whatever the list already holds, so each run adds ten more entries unless
     * clearClockModels ran first. The first five styles pass 0 first and two colors last; the
     * other five pass a color first and 0 for the last two.
     */
    private fun addClockModels() {
        clockModels.add(DigitalClockModel(0, R.font.amatic_sc, R.color.dark_violet, R.color.light_pink, R.color.light_blue))
        clockModels.add(DigitalClockModel(0, R.font.alatsi, R.color.dark_violet, R.color.light_green, R.color.light_yellow))
        clockModels.add(DigitalClockModel(0, R.font.bangers, R.color.dark_violet, R.color.light_purple, R.color.light_orange))
        clockModels.add(DigitalClockModel(0, R.font.bebas_neue, R.color.dark_violet, R.color.light_green2, R.color.light_blue2))
        clockModels.add(DigitalClockModel(0, R.font.semibold, R.color.dark_violet, R.color.light_red, R.color.light_blue3))
        clockModels.add(DigitalClockModel(R.color.tomato, R.font.cookie, R.color.dark_violet, 0, 0))
        clockModels.add(DigitalClockModel(R.color.sky_blue, R.font.luckiest_guy, R.color.dark_violet, 0, 0))
        clockModels.add(DigitalClockModel(R.color.yellow, R.font.open_sans, R.color.dark_violet, 0, 0))
        clockModels.add(DigitalClockModel(R.color.purple, R.font.satisfy, R.color.dark_violet, 0, 0))
        clockModels.add(DigitalClockModel(R.color.indigo, R.font.permanent_marker, R.color.dark_violet, 0, 0))
    }

    private fun setupRecyclerView() {
        clockRecyclerView?.apply {
            // Two columns lay the ten models out in five rows.
            layoutManager = GridLayoutManager(activity, 2)
        }
        // activity!! throws if the fragment is detached; onCreateView runs while attached. Passing
        // this makes openCustomisation the click target.
        clockRecyclerView?.adapter = DigitalClockAdapter(activity!!.applicationContext, clockModels, this, false)
    }

    private fun setupEmptyView() {
        clockRecyclerView?.apply {
            // The layout was inflated without attaching to the container, so rootView is the
            // inflated root and the empty view is found inside this fragment's own layout.
            setEmptyView(rootView.findViewById<View>(R.id.emptyView))
            setEmptyData("No Clocks Found", false)
        }

    }

    /**
     * The extra keys are plain strings, so any rename must be matched wherever this intent is
     * read.
     */
    override fun openCustomisation(digitalClockModel: DigitalClockModel) {
        Intent(activity, CustomisationActivity::class.java).also {
            it.putExtra("DigitalClockModel", digitalClockModel)
            it.putExtra("isFromEdgeClock", false)
            startActivity(it)
        }
    }

    fun clearClockModels() {
        clockModels.clear()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(com.jalsavan.smartnightclock.R.layout.fragment_digital_clock, container, false)
        clockRecyclerView = root.findViewById(com.jalsavan.smartnightclock.R.id.rvDigitalClocks)
        initViews()
        return root
    }
}
