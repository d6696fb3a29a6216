package com.example.ui.strings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Default CompositionLocal — AZ strings, with AZ as fallback.
 */
val LocalStrings: ProvidableCompositionLocal<StringProvider> =
    staticCompositionLocalOf { StringProvider("az", stringsAz, stringsAz) }

/** Build a provider for the given language code. */
fun stringsFor(lang: String): StringProvider = when (lang) {
    "en"         -> StringProvider("en", stringsEn, fallback = stringsAz)
    else         -> StringProvider("az", stringsAz, fallback = stringsAz)
}

// ── Ergonomic top-level composable functions ──────────────────────────────────

/** Simple string lookup. */
@Composable
fun s(key: String): String = LocalStrings.current[key]

/** Formatted string — replaces `{placeholder}` tokens. */
@Composable
fun s(key: String, vararg args: Pair<String, Any>): String =
    LocalStrings.current.format(key, *args)
