package com.example.ui.screens

import com.example.data.model.SubjectSummary

// Default content type for the subjects list: every item has none.
internal object MaterialsScreenItemsDefault5 : Function1<@ParameterName(name = "it") SubjectSummary, Nothing?> {
    /**
     * Always null, so every subject row shares one content type.
     */
    override fun invoke(it: SubjectSummary): Nothing? = null
}
