/*
 * Groups a subject's identity, majors, tudifak flag, material entries and semesters into one
 * value.
 */
package com.example.data.model

data class SubjectSummary(
    val name: String,
    val type: String,
    val code: String,
    val legacyCourse: String,
    val majors: List<String>,
    val tudifak: Boolean,
    val entries: List<MaterialItem>,
    val semesters: List<Int>
)
