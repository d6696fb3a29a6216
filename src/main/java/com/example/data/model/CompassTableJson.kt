/*
 * Serializable table model holding localized header cells and rows of localized cells.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to empty lists through these defaults.
 */
@Serializable
data class CompassTableJson(
    val headers: List<LocalizedText> = emptyList(),
    val rows: List<List<LocalizedText>> = emptyList()
)
