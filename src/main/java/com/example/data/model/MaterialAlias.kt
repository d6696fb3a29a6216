package com.example.data.model

/**
 * Every field except semester must be given; there are no defaults, unlike LegacyIdentity.
 */
data class MaterialAlias(
    val course: String,
    val subject: String,
    val code: String,
    val format: String,
    val semester: Int?
)
