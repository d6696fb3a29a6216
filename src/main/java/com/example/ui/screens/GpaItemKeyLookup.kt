/*
 * Maps a list index to the key produced for that item.
 */
package com.example.ui.screens

internal class GpaItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
