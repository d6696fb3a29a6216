package com.example.ui.screens

import com.example.data.local.MaterialRequestEntity

class RequestsItemKey(
    private val key: Function1<MaterialRequestEntity, Any>,
    private val items: List<MaterialRequestEntity>
) : Function1<Int, Any> {
    /**
     * Maps a list index to that item's key; an index outside the list throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
