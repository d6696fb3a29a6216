package com.example.ui.screens

import com.example.data.model.MaterialItem

// Default content type for the materials list: every item has none.
internal object SubjectDetailNoContentType : Function1<MaterialItem, Nothing?> {
    /**
     * Always null, so all material cards share one content type and can reuse each other's
     * composition.
     */
    override fun invoke(item: MaterialItem): Nothing? = null
}
