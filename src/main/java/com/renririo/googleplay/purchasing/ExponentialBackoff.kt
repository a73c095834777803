package com.renririo.googleplay.purchasing

/**
 * Delays between reconnect attempts: the first call gives one second, each further call doubles the
 * delay, and reset starts again from one second.
 */
class ExponentialBackoff {
    private var nextMillis = START_MILLIS

    fun nextBackoffMillis(): Long {
        val millis = nextMillis
        nextMillis *= 2
        return millis
    }

    fun reset() {
        nextMillis = START_MILLIS
    }

    private companion object {
        const val START_MILLIS = 1_000L
    }
}
