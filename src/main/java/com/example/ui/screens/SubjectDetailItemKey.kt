package com.example.ui.screens

import com.example.data.model.MaterialItem

// Maps a list index to the key of the material at that position.
internal class SubjectDetailItemKey(
    private val key: Function1<MaterialItem, Any>,
    private val items: List<MaterialItem>,
) : Function1<Int, Any> {
    /**
     * Reads items on every call; an index beyond items throws, and returned keys must be unique.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
