package com.example.ui.screens

import com.example.data.model.MaterialItem

// Maps a list index to the content type of the material at that position.
internal class SubjectDetailItemContentType(
    private val contentType: Function1<MaterialItem, Any?>,
    private val items: List<MaterialItem>,
) : Function1<Int, Any?> {
    /**
     * Delegates to the given function for the material at index; an out-of-range index throws from
     * items.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
