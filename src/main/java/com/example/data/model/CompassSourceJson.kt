/*
 * Serializable source reference pairing a localized title with a URL.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so missing keys still decode.
 */
@Serializable
data class CompassSourceJson(
    val title: LocalizedText = LocalizedText(),
    val url: String = ""
)
