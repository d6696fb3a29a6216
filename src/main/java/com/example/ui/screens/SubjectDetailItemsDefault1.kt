package com.example.ui.screens

import com.example.data.model.MaterialItem

// ══════════════════════════════════════════════════════════════════════════════
// SUBJECT DETAIL SCREEN
// ══════════════════════════════════════════════════════════════════════════════

// Default content type for the materials list: every item has none.
internal object SubjectDetailItemsDefault1 : Function1<@ParameterName(name = "it") MaterialItem, Nothing?> {
    /**
     * Always null, so all material cards share one content type and can reuse each other's
     * composition.
     */
    override fun invoke(it: MaterialItem): Nothing? = null
}
