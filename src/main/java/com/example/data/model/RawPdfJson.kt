/*
 * Serializable record for one PDF entry; only name and file must appear in JSON.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: empty pdfType, null addedAt and code.
 */
@Serializable
data class RawPdfJson(
    val name: String,
    val file: String,
    val pdfType: String = "",
    val addedAt: String? = null,
    val code: String? = null,
)
