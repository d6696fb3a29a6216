/*
 * Holds one subject record as decoded from JSON by kotlinx.serialization.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent.
 */
@Serializable
data class RawSubjectJson(
    val type: String = "",
    val code: String? = null,
    val semester: Int? = null,
    val tudifak: Boolean = false,
    val majors: List<String> = emptyList(),
    val pdfs: List<RawPdfJson> = emptyList()
)
