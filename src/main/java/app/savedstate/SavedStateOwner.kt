package app.savedstate

import androidx.lifecycle.s_2

interface SavedStateOwner : s_2 {
  val savedStateRegistry: SavedStateRegistry
}
