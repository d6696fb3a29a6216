package com.example.ui.screens

/** Maps a lazy list index to the content type of the item at that position. */
internal class MaterialDetailItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * A null result is passed through as the item's content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
