package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Один предмет учебного плана.
 *
 * Обязательно только поле name; отсутствующие поля заполняются 0/null/пустым списком/false.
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
