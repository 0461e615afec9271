package app.savedstate

import android.view.View

fun View.setSavedStateOwner(owner: SavedStateOwner?) {
  setTag(SavedStateIds.savedStateOwner, owner)
}
