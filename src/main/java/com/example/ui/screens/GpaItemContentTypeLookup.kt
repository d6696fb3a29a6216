/*
 * Maps a list index to its item's content type for a lazy list.
 */
package com.example.ui.screens

internal class GpaItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
