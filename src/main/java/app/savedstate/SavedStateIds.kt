package app.savedstate

import com.jalsavan.smartnightclock.R

/** The view tag key under which a view keeps its SavedStateOwner. */
object SavedStateIds {
    val savedStateOwner = R.id.saved_state_owner
}
