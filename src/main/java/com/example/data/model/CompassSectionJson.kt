/*
 * Serializable compass section with a localized heading, paragraphs, bullets and an optional
 * table.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON lacking any key still decodes.
 */
@Serializable
data class CompassSectionJson(
    val heading: LocalizedText = LocalizedText(),
    val paragraphs: List<LocalizedText> = emptyList(),
    val bullets: List<LocalizedText> = emptyList(),
    val table: CompassTableJson? = null
)
