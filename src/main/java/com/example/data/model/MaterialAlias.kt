package com.example.data.model

/**
 * Every field must be given (semester may be null); there are no defaults, unlike LegacyIdentity.
 */
data class MaterialAlias(
    val course: String,
    val subject: String,
    val code: String,
    val format: String,
    val semester: Int?
)
