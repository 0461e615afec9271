package randomness

import java.util.Random

/**
 * A source of [Random] instances.
 */
abstract class RandomProvider {
    abstract fun createRandom(): Random
}
