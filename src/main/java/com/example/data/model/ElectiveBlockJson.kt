package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Блок выбора дисциплин в учебном плане.
 *
 *   semester — номер семестра;
 *   subjects — список дисциплин блока.
 */
@Serializable
data class ElectiveBlockJson(
    val semester: Int = 0,
    val subjects: List<CodeEntryJson> = emptyList(),
)
