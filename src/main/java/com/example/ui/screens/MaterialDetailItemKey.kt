package com.example.ui.screens

/** Maps a lazy list index to the key of the item at that position. */
internal class MaterialDetailItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Index must lie within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
