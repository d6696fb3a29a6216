/*
 * Holds one article as decoded by kotlinx.serialization, with localized title, summary, sections,
 * steps and sources.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Only id and category are required keys; any other key missing from the input takes its default
 * here, such as readMinutes 3 or an empty list.
 */
@Serializable
data class CompassArticleJson(
    val id: String,
    val category: String,
    val audience: List<String> = emptyList(),
    val icon: String = "",
    val readMinutes: Int = 3,
    val updatedAt: String = "",
    val featured: Boolean = false,
    val title: LocalizedText = LocalizedText(),
    val summary: LocalizedText = LocalizedText(),
    val sections: List<CompassSectionJson> = emptyList(),
    val steps: List<LocalizedText> = emptyList(),
    val sources: List<CompassSourceJson> = emptyList(),
)
