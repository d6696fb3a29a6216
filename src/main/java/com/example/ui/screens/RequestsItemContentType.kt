package com.example.ui.screens

import com.example.data.local.MaterialRequestEntity

class RequestsItemContentType(
    private val contentType: Function1<MaterialRequestEntity, Any?>,
    private val items: List<MaterialRequestEntity>
) : Function1<Int, Any?> {
    /**
     * Maps a list index to that item's content type; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
