/*
 * Serializable curriculum of one major: a name, an icon and eight per-semester subject lists, all
 * defaulted so JSON lacking them still decodes; semesterList selects a list by semester number.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CurriculumMajorJson(
    val name: String,
    val icon: String = "",
    val semester1: List<CurriculumSubjectJson> = emptyList(),
    val semester2: List<CurriculumSubjectJson> = emptyList(),
    val semester3: List<CurriculumSubjectJson> = emptyList(),
    val semester4: List<CurriculumSubjectJson> = emptyList(),
    val semester5: List<CurriculumSubjectJson> = emptyList(),
    val semester6: List<CurriculumSubjectJson> = emptyList(),
    val semester7: List<CurriculumSubjectJson> = emptyList(),
    val semester8: List<CurriculumSubjectJson> = emptyList()
) {
    /**
     * Any number outside 1..8, such as 0 or 9, returns an empty list rather than throwing.
     */
    fun semesterList(sem: Int): List<CurriculumSubjectJson> = when (sem) {
        1 -> semester1; 2 -> semester2; 3 -> semester3; 4 -> semester4
        5 -> semester5; 6 -> semester6; 7 -> semester7; 8 -> semester8
        else -> emptyList()
    }
}
