/*
 * Immutable record pairing a badge id with Az and En variants of its name and description.
 */
package com.example.data.model

data class BadgeDef(
    val id: String,
    val nameAz: String,
    val nameEn: String,
    val descAz: String,
    val descEn: String,
)
