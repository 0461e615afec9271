/*
 * Shows fourteen analog clock designs in a two-column grid and opens the wallpaper and screensaver
 * screen for the one tapped. Taps arrive through onClockSelected: ids 1, 4, 5, 9 and 13 open only
 * if their preference flag or REMOVE_ADS_KEY is set, otherwise a message dialog offers a rewarded
 * ad. The reward callback raises rewardEarned, and when the ad is dismissed with that flag set the
 * flag for selectedClockId is saved, AdManager is told to refresh and the screen opens.
 * selectedClockId must be stored before the ad shows, since the save step reads it rather than the
 * clock passed along.
 */
package app.clock.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.common.module.storage.AppPref
import com.common.module.view.CustomRecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.activities.ClockStyleActivity
import com.jalsavan.smartnightclock.activities.SetWallpaperAndScreenSaverActivity
import ads.AdManager
import com.jalsavan.smartnightclock.datalayers.model.AnalogClockModel
import utils.AdHelper
import utils.DialogHelper
import utils.NetworkHelper
import com.jalsavan.smartnightclock.listeners.ClockSelectListener
import adapters.AnalogClockAdapter

class AnalogClockFragment : Fragment(), ClockSelectListener {

    private var clockList: CustomRecyclerView? = null
    private var adDialog: Dialog? = null
    /**
     * Set only by the reward callback and read and cleared on dismissal, so an ad closed before
     * its reward unlocks nothing.
     */
    private var rewardEarned = false
    /**
     * Id of the clock whose ad is in progress, written in handleClockSelection and read in
     * saveAndOpenWallpaperSettings.
     */
    private var selectedClockId = 0
    private var returnedFromSettings = false
    /**
     * Filled by a hard cast in onCreateView, which throws if the host activity is not a
     * ClockStyleActivity.
     */
    private var clockActivity: ClockStyleActivity? = null
    /**
     * Positions in this list follow the order of the adds in populateClockModels, and the same
     * list is handed to each new adapter.
     */
    private val clockModels: MutableList<AnalogClockModel> = mutableListOf()

    /**
     * The models are added before the adapter is built. The refresh listener rebuilds the adapter
     * over the same list each time notifyRefresh fires, as it does after an unlock.
     */
    private fun setupViews() {
        setupEmptyView()
        populateClockModels()
        setupRecyclerView()

        AdManager.addRefreshListener(this) { setupRecyclerView() }
    }

    /**
     * Only the five gated ids have a preference key. Any other id returns false, but
     * onClockSelected only asks about gated ids.
     */
    private fun isClockUnlocked(clockId: Int): Boolean {
        val pref = AppPref.getInstance().sharedPreferences
        return when (clockId) {
            1 -> pref.getBoolean("clock1", false)
            9 -> pref.getBoolean("clock9", false)
            13 -> pref.getBoolean("clock13", false)
            4 -> pref.getBoolean("clock4", false)
            5 -> pref.getBoolean("clock5", false)
            else -> false
        }
    }


    private fun populateClockModels() {
        clockModels.add(AnalogClockModel(R.drawable.ic_bg1, R.drawable.ic_hour1, R.drawable.ic_min1, R.drawable.ic_sec1))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg2, R.drawable.ic_hour2, R.drawable.ic_min2, R.drawable.ic_sec2))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg3, R.drawable.ic_hour3, R.drawable.ic_min3, R.drawable.ic_sec3))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg4, R.drawable.ic_hour4, R.drawable.ic_min4, R.drawable.ic_sec4))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg5, R.drawable.ic_hour5, R.drawable.ic_min5, R.drawable.ic_sec5))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg6, R.drawable.ic_hour6, R.drawable.ic_min6, R.drawable.ic_sec6))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg7, R.drawable.ic_hour7, R.drawable.ic_min7, R.drawable.ic_sec7))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg8, R.drawable.ic_hour8, R.drawable.ic_min8, R.drawable.ic_sec8))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg9, R.drawable.ic_hour9, R.drawable.ic_min9, R.drawable.ic_sec9))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg10, R.drawable.ic_hour10, R.drawable.ic_min10, R.drawable.ic_sec10))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg11, R.drawable.ic_hour11, R.drawable.ic_min11, R.drawable.ic_sec11))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg12, R.drawable.ic_hour12, R.drawable.ic_min12, R.drawable.ic_sec12))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg13, R.drawable.ic_hour13, R.drawable.ic_min13, R.drawable.ic_sec13))
        clockModels.add(AnalogClockModel(R.drawable.ic_bg14, R.drawable.ic_hour14, R.drawable.ic_min14, R.drawable.ic_sec14))

    }

    /**
     * The loading dialog stays up until the ad either shows or fails to show. On failure it is
     * dismissed and nothing is saved or opened.
     */
    private fun showRewardAd(clock: AnalogClockModel) {
        showLoadingDialog()
        clockActivity?.setProgressVisible(false)

        AdHelper.showRewardedAd(
            requireActivity(), object : FullScreenContentCallback() {
                // The flag is cleared after use so a later ad closed without a reward cannot reuse
                // an earlier one.
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    if (getRewardEarned()) {
                        saveAndOpenWallpaperSettings(clock)
                        setRewardEarned(false)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    adDialog?.dismiss()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    adDialog?.dismiss()
                }
            },
            { rewardItem ->
                onRewardEarned(rewardItem)
            }
        )
    }

    /**
     * Only records the reward. Saving and opening wait for the ad to be dismissed.
     */
    private fun onRewardEarned(reward: RewardItem) {
        Log.e("TAG", "loadRewardAd: $reward")
        rewardEarned = true

    }



    /**
     * With selectedClockId 9, "clock9" is stored as true. An id outside the five stores nothing
     * but still opens the screen.
     */
    private fun saveAndOpenWallpaperSettings(clock: AnalogClockModel) {
        when (selectedClockId) {
            1 -> AppPref.getInstance().setValue("clock1", true)
            9 -> AppPref.getInstance().setValue("clock9", true)
            13 -> AppPref.getInstance().setValue("clock13", true)
            4 -> AppPref.getInstance().setValue("clock4", true)
            5 -> AppPref.getInstance().setValue("clock5", true)
        }
        // Runs after the flag is written, so the adapter rebuilt by the refresh listener sees the
        // new unlock.
        AdManager.notifyRefresh()
        val intent = Intent(activity, SetWallpaperAndScreenSaverActivity::class.java).apply {
            putExtra("AnalogClockModel", clock)
            // Every launch in this class passes 0 here along with the chosen model.
            putExtra("fromWhichClock", 0)
        }
        startActivity(intent)
    }

    /**
     * Handler for the message dialog's button. It routes the tap through the network check before
     * any ad is requested.
     */
    private fun onUnlockClicked(clock: AnalogClockModel, clockId: Int, view: View) {
        handleClockSelection(clock, clockId)
    }

    private fun setupRecyclerView() {
        // A new layout manager and a new adapter are created on each call, built on the
        // application context rather than the activity.
        clockList?.layoutManager = GridLayoutManager(activity, 2)
        clockList?.adapter = AnalogClockAdapter(
            requireActivity().applicationContext,
            clockModels,
            this
        )
    }

    private fun setupEmptyView() {
        // The fragment's view is not set yet while it is being created, so the empty view is
        // looked up from the inflated layout that holds the list.
        clockList?.setEmptyView(clockList?.rootView?.findViewById<View>(R.id.emptyView))
        clockList?.setEmptyData("No Clocks Found", false)
    }

    /**
     * When offline, no id is stored and no ad is requested. Only the no-internet dialog is shown.
     */
    private fun handleClockSelection(clock: AnalogClockModel, clockId: Int) {
        if (NetworkHelper.isOnline(requireActivity())) {
            selectedClockId = clockId
            clockActivity?.setProgressVisible(true)
            showRewardAd(clock)
        } else {
            DialogHelper.showNoInternetDialog(requireActivity())
        }
    }

    private fun showLoadingDialog() {
        // Any earlier loading dialog is dismissed before the field is replaced, so a dialog that
        // is still showing is not left without a reference.
        adDialog?.dismiss()
        adDialog = DialogHelper.showLoadingDialog(requireActivity())
    }

    /**
     * For example, id 4 with "clock4" false but REMOVE_ADS_KEY true opens the screen without an ad
     * and without saving "clock4". Id 2 skips every check and opens directly.
     */
    override fun onClockSelected(clock: AnalogClockModel, clockId: Int) {
        // These clocks stay locked until unlocked with a rewarded ad or removed ads
        val protectedClocks = setOf(1, 9, 13, 4, 5)
        // Ids not in the set go straight to the screen in the final branch.
        if (clockId in protectedClocks) {
            if (isClockUnlocked(clockId)) {
                val intent = Intent(activity, SetWallpaperAndScreenSaverActivity::class.java).apply {
                    putExtra("AnalogClockModel", clock)
                    putExtra("fromWhichClock", 0)
                }
                startActivity(intent)
            } else {
                var removeAdsActive = AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
                if (removeAdsActive) {
                    val intent = Intent(activity, SetWallpaperAndScreenSaverActivity::class.java).apply {
                        putExtra("AnalogClockModel", clock)
                        putExtra("fromWhichClock", 0)
                    }
                    startActivity(intent)
                } else {
                    // The ad is only offered from this dialog's button. Dismissing the dialog
                    // leaves the clock locked.
                    DialogHelper.showMessageDialog(
                        activity,
                        getString(R.string.reward_ad_msg),
                        { view -> onUnlockClicked(clock, clockId, view) },
                        getString(R.string.show_ad)
                    )
                }
            }
        } else {
            val intent = Intent(activity, SetWallpaperAndScreenSaverActivity::class.java).apply {
                putExtra("AnalogClockModel", clock)
                putExtra("fromWhichClock", 0)
            }
            startActivity(intent)
        }
    }

    /**
     * Empties the list that populateClockModels fills and that setupRecyclerView hands to each new
     * adapter.
     */
    fun clearClockModels() {
        clockModels.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false. The fragment manager attaches the returned view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_analog_clock, container, false)

        clockList = view.findViewById(R.id.rvAnalogClocks)
        // Must be set before setupViews, because the ad flow reaches the activity through this
        // field.
        clockActivity = activity as ClockStyleActivity

        setupViews()

        return view
    }


    fun markReturnedFromSettings() {
        returnedFromSettings = true
    }

    /**
     * Getter and setter used by the ad callback object in showRewardAd to read and reset the
     * reward flag.
     */
    protected fun getRewardEarned(): Boolean = rewardEarned

    protected fun setRewardEarned(value: Boolean) {
        rewardEarned = value
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
