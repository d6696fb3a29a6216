/*
 * Serializable semester, name and code triple; fields absent from decoded input fall back to the
 * declared defaults.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CodeEntryJson(
    val semester: Int = 0,
    val name: String = "",
    val code: String = "",
)
