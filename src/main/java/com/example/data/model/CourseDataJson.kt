/*
 * Serializable course record pairing a label with raw subject entries keyed by string.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to an empty label and an empty subject map.
 */
@Serializable
data class CourseDataJson(
    val label: String = "",
    val subjects: Map<String, RawSubjectJson> = emptyMap()
)
