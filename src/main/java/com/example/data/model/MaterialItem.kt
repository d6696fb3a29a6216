package com.example.data.model

/**
 * Equality and hashing compare every property, including the lists; the last five may be omitted.
 */
data class MaterialItem(
    val id: String,
    val kind: String,
    val course: String,
    val subject: String?,
    val name: String,
    val file: String,
    val addedAt: String?,
    val url: String,
    val favKey: String,
    val format: String,
    val semester: Int?,
    val pdfType: String,
    val code: String,
    val desc: String = "",
    val majors: List<String> = emptyList(),
    val tudifak: Boolean = false,
    val aliases: List<MaterialAlias> = emptyList(),
    val searchNormalized: String = ""
)
