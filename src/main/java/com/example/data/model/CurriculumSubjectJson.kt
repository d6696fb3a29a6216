package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * One subject of the curriculum.
 *
 * Only name is required; missing fields become 0/null/an empty list/false.
 */
@Serializable
data class CurriculumSubjectJson(
    val name: String,
    val credit: Int = 0,
    val hours: Int = 0,
    val absenceLimit: Int = 0,
    val weekly: Int = 0,
    val code: String? = null,
    val codes: List<String> = emptyList(),
    val elective: Boolean = false,
)
