/*
 * Serializable label and colors, where bg and border may be omitted and then default to empty.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PdfTypeMeta(
    val label: String,
    val color: String,
    val bg: String = "",
    val border: String = "",
)
