package com.example.ui.screens

import com.example.data.model.MaterialItem

// Default content type for a list: every item has none.
internal object NoMaterialContentType : Function1<MaterialItem, Nothing?> {
    /**
     * Always null, so every material shares one content type.
     */
    override fun invoke(item: MaterialItem): Nothing? = null
}
