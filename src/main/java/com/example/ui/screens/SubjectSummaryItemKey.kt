package com.example.ui.screens

import com.example.data.model.SubjectSummary

// Maps a list index to the key of the subject at that position.
internal class SubjectSummaryItemKey(
    private val key: Function1<SubjectSummary, Any>,
    private val items: List<SubjectSummary>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws; returned keys must stay unique within the list.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
