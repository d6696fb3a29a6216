/*
 * Holds five parse-outcome counts, each defaulting to zero when omitted.
 */
package com.example.data.model

data class ParseStats(
    val detected: Int = 0,
    val rejected: Int = 0,
    val unmarked: Int = 0,
    val ambiguous: Int = 0,
    val malformed: Int = 0,
)
