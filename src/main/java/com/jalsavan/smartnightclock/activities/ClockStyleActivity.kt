/*
 * Shows three clock styles as fragments swapped into one container by a three-tab bottom
 * navigation bar. init hides the loader, sets up the toolbar, loads a banner and an interstitial
 * ad, creates the three fragments once and shows the analog one, then builds the tabs and click
 * handlers. Choosing a tab puts its fragment in the container and calls clearClockModels on the
 * other two. Going back marks the analog fragment, tries to show the interstitial and then closes
 * as usual.
 */
package com.jalsavan.smartnightclock.activities

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.clock.fragments.AnalogClockFragment
import app.clock.fragments.DigitalClockFragment
import app.clock.fragments.EdgeClockFragment
import utils.AdHelper
import listeners.ActivityCallbacks
import com.jalsavan.smartnightclock.R
import com.tenclouds.fluidbottomnavigation.FluidBottomNavigation
import com.tenclouds.fluidbottomnavigation.FluidBottomNavigationItem
import com.tenclouds.fluidbottomnavigation.listener.OnTabSelectedListener

class ClockStyleActivity : BaseActivity(), OnTabSelectedListener, ActivityCallbacks {

    /**
     * The three fragments are created once in setupFragments and reused on every tab switch, so
     * each tab keeps the same instance instead of getting a new one.
     */
    private var analogFragment: AnalogClockFragment? = null
    private var digitalFragment: DigitalClockFragment? = null
    private var edgeFragment: EdgeClockFragment? = null

    private fun setupNavigation() {
        val items = mutableListOf<FluidBottomNavigationItem>()
        // The order in which items are added sets the positions 0, 1 and 2 that onTabSelected
        // switches on.
        items.add(FluidBottomNavigationItem(getString(R.string.analog), ContextCompat.getDrawable(this, R.drawable.ic_analog)))
        items.add(FluidBottomNavigationItem(getString(R.string.digital), ContextCompat.getDrawable(this, R.drawable.ic_digital)))
        items.add(FluidBottomNavigationItem(getString(R.string.edge), ContextCompat.getDrawable(this, R.drawable.ic_edge)))
        findViewById<FluidBottomNavigation>(R.id.bottomNavigation).setItems(items)
        findViewById<FluidBottomNavigation>(R.id.bottomNavigation).setOnTabSelectedListener(this)
    }

    private fun setupClicks() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }
        findViewById<RelativeLayout>(R.id.rlLoader).setOnClickListener { onLayoutClick(it) }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun setupAds() {
        val bannerContainer = findViewById<RelativeLayout>(R.id.rlAds)

        AdHelper.loadBannerAd(this, bannerContainer)
        // The interstitial is loaded here so that onBackPressed can later try to show it.
        AdHelper.loadInterstitialAd(this)
    }

    /**
     * Must run before setupNavigation, because onTabSelected needs all three fragments to be
     * non-null.
     */
    private fun setupFragments() {
        analogFragment = AnalogClockFragment()
        digitalFragment = DigitalClockFragment()
        edgeFragment = EdgeClockFragment()

        // Analog is shown first to match tab position 0.
        supportFragmentManager.beginTransaction().replace(
            R.id.flClocks, analogFragment!!
        ).commit()
    }

    private fun setupToolbar() {
        findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(R.drawable.ic_back)
        findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.clock_style)
    }


    private fun init() {
        setProgressVisible(false)
        setupToolbar()
        setupAds()
        setupFragments()
        setupNavigation()
        setupClicks()
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_clock_style
    }

    // Swallows clicks on the loader overlay
    private fun onLayoutClick(view: View) {

    }

    /**
     * GONE hides the overlay and also removes it from layout; VISIBLE puts it back over the
     * content.
     */
    fun setProgressVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.GONE
        }
    }

    /**
     * Order: mark the analog fragment, request the interstitial, then let super close the
     * activity.
     */
    override fun onBackPressed() {
        analogFragment?.markReturnedFromSettings()
        AdHelper.showInterstitialAd(this)
        super.onBackPressed()
    }

    /**
     * Reloads both the banner and the interstitial.
     */
    override fun onComplete() {
        setupAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun getPresenter(): ActivityCallbacks {
        return this
    }

    /**
     * For example, tapping "Digital" gives position 1: the digital fragment replaces whatever is
     * in flClocks, and analog and edge have their clock models cleared. Any position outside 0 to
     * 2 does nothing.
     */
    override fun onTabSelected(position: Int) {
        when (position) {
            0 -> {
                supportFragmentManager.beginTransaction().replace(
                    R.id.flClocks, analogFragment!!
                ).commit()
                digitalFragment?.clearClockModels()
                edgeFragment?.clearClockModels()
            }

            1 -> {
                supportFragmentManager.beginTransaction().replace(
                    R.id.flClocks, digitalFragment!!
                ).commit()
                analogFragment?.clearClockModels()
                edgeFragment?.clearClockModels()
            }

            2 -> {
                supportFragmentManager.beginTransaction().replace(
                    R.id.flClocks, edgeFragment!!
                ).commit()
                analogFragment?.clearClockModels()
                digitalFragment?.clearClockModels()
            }
        }
    }
}
