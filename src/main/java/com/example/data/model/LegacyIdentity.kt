/*
 * Serializable identity record; absent fields decode to empty strings, or to null for semester and
 * code.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LegacyIdentity(
    val course: String = "",
    val subject: String = "",
    val type: String = "",
    val semester: Int? = null,
    val code: String? = null
)
