package com.example.ui.screens

import com.example.data.model.MaterialItem

// Default content type for a list: every item has none.
internal object MaterialsScreenItemsDefault9 : Function1<@ParameterName(name = "it") MaterialItem, Nothing?> {
    /**
     * Always null, so every material shares one content type.
     */
    override fun invoke(it: MaterialItem): Nothing? = null
}
