package ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Refresh signal between screens: a screen registers its reload with addRefreshListener, and
 * notifyRefresh runs every registered reload. A listener is dropped when its owner is destroyed.
 */
object AdManager {
    private val listeners = LinkedHashMap<LifecycleOwner, () -> Unit>()

    fun addRefreshListener(owner: LifecycleOwner, listener: () -> Unit) {
        listeners[owner] = listener
        owner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY) listeners.remove(source)
        })
    }

    fun notifyRefresh() {
        listeners.values.toList().forEach { it() }
    }
}
