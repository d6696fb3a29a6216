package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * JSON model: one major's subject codes (general, major, practice) and its elective blocks.
 */
@Serializable
data class CurriculumCodesJson(
    val name: String = "",
    val specialtyCode: String = "",
    val general: List<CodeEntryJson> = emptyList(),
    val major: List<CodeEntryJson> = emptyList(),
    val practice: List<CodeEntryJson> = emptyList(),
    val generalElectives: List<ElectiveBlockJson> = emptyList(),
    val majorElectives: List<ElectiveBlockJson> = emptyList()
)
