package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * A block of elective subjects in the curriculum.
 *
 *   semester — the semester number;
 *   subjects — the subjects of the block.
 */
@Serializable
data class ElectiveBlockJson(
    val semester: Int = 0,
    val subjects: List<CodeEntryJson> = emptyList(),
)
