/*
 * Holds one text in two languages and picks one by language code.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LocalizedText(
    val az: String = "",
    val en: String = ""
) {
    /**
     * Any code other than "en" prefers az, and a blank choice falls back to the other language, so
     * get("de") with a blank az returns en.
     */
    fun get(lang: String): String = when (lang) {
        "en" -> en.ifBlank { az.ifBlank { en } }
        else -> az.ifBlank { en }
    }
}
