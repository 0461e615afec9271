/*
 * Random requests return ThreadLocalRandom.current(), an instance meant for use only on the thread
 * that fetched it.
 */
package app.random

import randomness.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Supplies the calling thread's [ThreadLocalRandom].
 */
class ThreadLocalRandomSource : RandomProvider() {
  override fun createRandom(): Random = ThreadLocalRandom.current()
}
