package com.jalsavan.smartnightclock.activities

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import adapters.EventAdapter
import com.common.module.view.CustomRecyclerView
import com.jalsavan.smartnightclock.R
import com.jalsavan.smartnightclock.datalayers.database.EventModel
import com.jalsavan.smartnightclock.datalayers.database.NightClockDatabase
import ads.AdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ActivityCallbacks
import listeners.EventListener
import utils.AdHelper
import utils.AppUtils
import utils.DialogHelper

class EventActivity : BaseActivity(), EventListener, ActivityCallbacks {

    private lateinit var ncDatabase: NightClockDatabase
    private lateinit var eventAdapter: EventAdapter

    private var returnedFromAddEvent: Boolean = false
    /**
     * While true, a tap on an item flips its selection instead of opening the editor; only
     * clearSelection sets it back to false.
     */
    private var selectionMode: Boolean = false
    /**
     * selectEvent, deselectEvent and selectAll keep this in step with selectedEvents; when it
     * reaches 0, updateSelectionUi ends selection mode.
     */
    private var selectedCount: Int = 0
    /**
     * Only setSelectAllIcon writes this, so it always matches the icon's tint and decides which
     * branch toggleSelectAll takes.
     */
    private var allSelected: Boolean = false
    /**
     * Cancelled in onDestroy, which also stops a load that is still waiting in its two-second
     * delay.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    private var selectedEvents: MutableList<EventModel> = ArrayList()
    /**
     * Only the load coroutines assign this; clearSelection, selectAll and the select/deselect
     * methods read it, so they need a finished load or the lateinit access throws.
     */
    private lateinit var lstEvents: List<EventModel>
    /**
     * Allows one long press to enter selection mode; clearSelection sets it back to true so a
     * later long press can start a new selection.
     */
    private var canStartSelection: Boolean = true

    /**
     * Clears any partial selection first so no event is added twice; for example, with 2 of 5
     * already chosen, the list is emptied and refilled to 5 with a count of 5. With no events the
     * count stays 0, and updateSelectionUi then clears selection at once.
     */
    private fun selectAll() {
        if (selectedEvents.size > 0) {
            selectedEvents.clear()
            selectedCount = 0
        }
        for (eventModel in lstEvents) {
            eventModel.isSelected = true
            selectedEvents.add(eventModel)
            selectedCount++
        }
        setSelectAllIcon(true)
        updateSelectionUi(selectedCount)
        eventAdapter.notifyDataSetChanged()
    }

    private fun toggleSelectAll() {
        if (!allSelected) {
            selectAll()
        } else {
            deselectAll()
        }
    }

    /**
     * A new adapter is built on every load. A non-empty list shows the add button; an empty list
     * shows the empty view and hides the add button.
     */
    private fun setUpRecyclerView(eventList: List<EventModel>) {
        eventAdapter = EventAdapter(this, eventList, this)
        findViewById<CustomRecyclerView>(R.id.rvEvents).setAdapter(eventAdapter)
        if (eventList.isNotEmpty()) {
            findViewById<AppCompatTextView>(R.id.tvAddEvent).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.llEmptyView).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvAddEvent).visibility = View.GONE
        }
    }

    private fun setUpEmptyView() {
        findViewById<CustomRecyclerView>(R.id.rvEvents).setEmptyView(findViewById<View>(R.id.llEmptyView))
        findViewById<CustomRecyclerView>(R.id.rvEvents).setEmptyData(
            R.drawable.ic_empty_recyclerview,
            getString(R.string.add_event)
        ) {
            // The intent is also stored as this activity's own intent, and request code 111 lets
            // onActivityResult record the return from the add screen.
            val intent = Intent(this@EventActivity, AddEventActivity::class.java)
            this@EventActivity.intent = intent
            startActivityForResult(intent, 111)
        }
    }

    /**
     * Runs the same steps as the first load but without the two-second pause; the refresh listener
     * registered in init calls it.
     */
    private fun updateRecyclerView() {
        coroutineScope.launch {
            findViewById<AppCompatTextView>(R.id.tvAddEvent).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.VISIBLE
            findViewById<View>(R.id.llEmptyView).visibility = View.GONE
            // The query runs inside this Main-dispatcher coroutine, so the withContext below stays
            // on the same thread.
            lstEvents = loadEventsFromDatabase()
            withContext(Dispatchers.Main) {
                findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.GONE
                findViewById<View>(R.id.rvEvents).visibility = View.VISIBLE
                setUpRecyclerView(lstEvents)
            }
        }
    }

    private fun init() {
        setUpToolbar()
        setupAds()
        cancelNotificationIfRequested()
        setUpEmptyView()
        // The empty view is attached before the first load starts, so the list can switch to it
        // when no events come back.
        getListFromDatabaseAndSetItInRecyclerView()

        // The registered block reruns updateRecyclerView; showDeleteDialog calls
        // AdManager.notifyRefresh after its deletes.
        AdManager.addRefreshListener(this) {
            updateRecyclerView()
        }
        setClickListeners()
    }

    /**
     * A pink tint marks the all-selected state and a white tint the normal state; SRC_ATOP keeps
     * the icon's shape and recolours only its opaque pixels.
     */
    private fun setSelectAllIcon(select: Boolean) {
        if (select) {
            val colorFilter: ColorFilter = PorterDuffColorFilter(
                resources.getColor(R.color.light_pink),
                PorterDuff.Mode.SRC_ATOP
            )
            findViewById<AppCompatImageView>(R.id.ivSelectAll).colorFilter = colorFilter
            allSelected = true
        } else {
            val colorFilter: ColorFilter = PorterDuffColorFilter(
                resources.getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP
            )
            findViewById<AppCompatImageView>(R.id.ivSelectAll).colorFilter = colorFilter
            allSelected = false
        }
    }

    /**
     * Resets every selection field, hides the delete and select-all icons, and clears the flag on
     * each loaded event so the adapter redraws every row unselected.
     */
    private fun clearSelection() {
        selectionMode = false
        canStartSelection = true
        selectedCount = 0
        findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.ivSelectAll).visibility = View.GONE
        selectedEvents.clear()
        for (eventModel in lstEvents) {
            eventModel.isSelected = false
        }
        setSelectAllIcon(false)
        eventAdapter.notifyDataSetChanged()
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.ivDelete).setOnClickListener { showDeleteDialog() }
        findViewById<AppCompatImageView>(R.id.ivSelectAll).setOnClickListener { toggleSelectAll() }
        // Any selection is cleared before leaving, so the list is not still in selection mode when
        // the user returns.
        findViewById<AppCompatTextView>(R.id.tvAddEvent).setOnClickListener {
            clearSelection()
            intent = Intent(this@EventActivity, AddEventActivity::class.java)
            startActivityForResult(intent, 111)
        }
    }

    private fun deselectAll() {
        clearSelection()
    }

    private fun setupAds() {
        val adContainer: RelativeLayout = findViewById(R.id.rlAds)
        AdHelper.loadBannerAd(this, adContainer)
        AdHelper.loadInterstitialAd(this)
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.tvToolbarTitle).text = getString(R.string.events)
        findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(R.drawable.ic_back)
        findViewById<AppCompatImageView>(R.id.ivBack).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivDelete).setImageResource(R.drawable.ic_delete_icon)
        findViewById<AppCompatImageView>(R.id.ivSelectAll).setImageResource(R.drawable.ic_all_select)
    }

    override fun getLayoutId(): Int = R.layout.activity_event

    /**
     * Tapping outside selection mode opens the editor with editEvent and eventId extras through
     * startActivity, not startActivityForResult, so returnedFromAddEvent stays unchanged.
     */
    override fun onItemClick(eventModel: EventModel) {
        if (selectionMode) {
            // isSelected must not be null here; the !! throws otherwise.
            val selected: Boolean = eventModel.isSelected!!
            if (!selected) {
                selectEvent(eventModel)
            } else {
                deselectEvent(eventModel)
            }
        } else {
            val intent = Intent(applicationContext, AddEventActivity::class.java)
            this@EventActivity.intent = intent
            intent.putExtra("editEvent", true)
            intent.putExtra("eventId", eventModel.eventId)
            startActivity(intent)
        }
    }

    /**
     * Once canStartSelection is false, further long presses do nothing until clearSelection runs.
     */
    override fun onItemLongClick(eventModel: EventModel) {
        if (canStartSelection) {
            selectionMode = true
            selectEvent(eventModel)
            findViewById<AppCompatImageView>(R.id.ivDelete).visibility = View.VISIBLE
            eventAdapter.notifyDataSetChanged()
            canStartSelection = false
        }
    }

    /**
     * Matching uses equals against the loaded list. When the count reaches the list size, the icon
     * turns pink; for example, with 3 events, the third selection makes the count 3.
     */
    private fun selectEvent(eventModel: EventModel) {
        for (event in lstEvents) {
            if (eventModel == event) {
                eventModel.isSelected = true
                break
            }
        }
        selectedEvents.add(eventModel)
        selectedCount++
        if (selectedCount == lstEvents.size) {
            setSelectAllIcon(true)
        }
        updateSelectionUi(selectedCount)
        eventAdapter.notifyDataSetChanged()
    }

    @SuppressLint("SimpleDateFormat")
    private fun loadEventsFromDatabase(): List<EventModel> {
        val lstEvents = ncDatabase.nightClockDao().getAllEvents().toMutableList()
        if (lstEvents.size > 1) {
            lstEvents.sortWith(EventDateComparator())
        }
        return lstEvents
    }

    /**
     * The icon always turns white here, because at least one event is now unselected; if the count
     * drops to 0, updateSelectionUi ends selection mode.
     */
    private fun deselectEvent(eventModel: EventModel) {
        for (event in lstEvents) {
            if (eventModel == event) {
                eventModel.isSelected = false
                break
            }
        }
        selectedEvents.remove(eventModel)
        selectedCount--
        setSelectAllIcon(false)
        updateSelectionUi(selectedCount)
        eventAdapter.notifyDataSetChanged()
    }

    /**
     * A missing key reads as false, so notifications are cancelled only when the launching intent
     * explicitly asks for it.
     */
    private fun cancelNotificationIfRequested() {
        val extras: Bundle? = intent.extras
        if (extras != null && extras.getBoolean(AppUtils.getNotificationExtraKey())) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }
    }

    private fun getListFromDatabaseAndSetItInRecyclerView() {
        coroutineScope.launch {
            findViewById<AppCompatTextView>(R.id.tvAddEvent).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.VISIBLE
            findViewById<View>(R.id.llEmptyView).visibility = View.GONE
            lstEvents = loadEventsFromDatabase()
            withContext(Dispatchers.Main) {
                // Keep the loader visible briefly before showing the list
                delay(2000L)
                findViewById<RelativeLayout>(R.id.rlLoader).visibility = View.GONE
                findViewById<View>(R.id.rvEvents).visibility = View.VISIBLE
                setUpRecyclerView(lstEvents)
            }
        }
    }

    /**
     * The select-all icon appears only when there are at least two events; with a single event it
     * stays hidden because the one selection already covers the whole list.
     */
    private fun updateSelectionUi(selectedCount: Int) {
        if (selectedCount == 0) {
            clearSelection()
            return
        } else if (lstEvents.size > 1) {
            findViewById<AppCompatImageView>(R.id.ivSelectAll).visibility = View.VISIBLE
        }
    }

    /**
     * On confirmation, each selected event is deleted one at a time; then a refresh is requested
     * so the list reloads, and the selection is cleared.
     */
    private fun showDeleteDialog() {
        DialogHelper.showConfirmationDialog(this, getString(R.string.delete_event), {
            for (eventModel in selectedEvents) {
                ncDatabase.nightClockDao().deleteEvent(eventModel)
            }
            AdManager.notifyRefresh()
            clearSelection()
        }, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs for every result, before the request code is checked.
        BaseActivity.lockManager.setLocked(false)
        if (requestCode == 111) {
            // Once set, this stays true for the life of the activity, so no interstitial is shown
            // on back after any return from the add screen.
            returnedFromAddEvent = true
        }
    }

    override fun onBackPressed() {
        // While selecting, back only leaves selection mode and keeps the user on this screen.
        if (selectionMode) {
            clearSelection()
            eventAdapter.notifyDataSetChanged()
        } else {
            if (!returnedFromAddEvent) {
                AdHelper.showInterstitialAd(this)
            }
            super.onBackPressed()
        }
    }

    /**
     * Reloads the banner and interstitial ads when the callback fires.
     */
    override fun onComplete() {
        setupAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ncDatabase = NightClockDatabase.getInstance(this)
        init()
    }

    override fun onDestroy() {
        // The scope is cancelled before super.onDestroy so no pending load touches views after
        // destruction.
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun getPresenter(): ActivityCallbacks = this

    /**
     * Sorts by dateAndTime converted to a Long; for example, values 20 and 5 give a positive
     * result, so 5 comes first. Both values must not be null because of !!.
     */
    class EventDateComparator : Comparator<EventModel> {
        override fun compare(eventModel: EventModel, eventModel2: EventModel): Int {
            return eventModel.dateAndTime!!.toLong()
                .compareTo(eventModel2.dateAndTime!!.toLong())
        }
    }
}
