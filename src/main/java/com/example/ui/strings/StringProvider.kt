package com.example.ui.strings

/**
 * Lightweight i18n provider backed by a plain [Map] of string keys.
 *
 * Usage inside any @Composable:
 *
 *   val strings = LocalStrings.current
 *   Text(strings["appName"])
 *   Text(strings.format("examDaysLeft", "n" to days))
 *
 * A key missing from the primary [map] is looked up in [fallback];
 * if it is missing there too, the key itself is returned.
 */
data class StringProvider(
    val lang: String,
    private val map: Map<String, String>,
    private val fallback: Map<String, String>
) {
    /**
     * An empty string stored under a key is returned as is and does not fall back.
     */
    operator fun get(key: String): String =
        map[key] ?: fallback[key] ?: key

    /**
     * Simple placeholder substitution.
     * Replaces each `{name}` token with the string form of the matching pair's value.
     * No regex is used — plain string replace.
     */
    fun format(key: String, vararg args: Pair<String, Any>): String {
        var result = get(key)
        // Pairs apply in order, so a value containing another `{token}` may be replaced by a later
        // pair; tokens with no matching pair stay literal.
        args.forEach { (name, value) -> result = result.replace("{$name}", value.toString()) }
        return result
    }
}
