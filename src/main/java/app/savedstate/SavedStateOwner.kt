/*
 * Lifecycle owner that also exposes a SavedStateRegistry for storing and restoring state.
 */
package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

interface SavedStateOwner : LifecycleOwner {
  val savedStateRegistry: SavedStateRegistry
}
