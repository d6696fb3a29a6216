package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * JSON 模型：课程体系树。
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
