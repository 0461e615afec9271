/*
 * Stores a SavedStateOwner on a view under the saved_state_owner tag; null clears it.
 */
package app.savedstate

import android.view.View
import com.jalsavan.smartnightclock.R

fun View.setSavedStateOwner(owner: SavedStateOwner?) {
  setTag(R.id.saved_state_owner, owner)
}
