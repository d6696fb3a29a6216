package com.example.domain

/** Whole seconds left until a deadline, rounded up and never negative. */
object DeadlineClock {
    fun remainingSeconds(deadlineMillis: Long, nowMillis: Long): Int {
        val remaining = (deadlineMillis - nowMillis).coerceAtLeast(0L)
        // Adding 999 rounds up, so 1001 ms left gives 2 s; the clamp keeps very long spans within
        // Int.
        return ((remaining + 999L) / 1000L).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }
}
