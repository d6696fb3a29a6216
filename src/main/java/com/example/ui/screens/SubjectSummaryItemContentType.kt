package com.example.ui.screens

import com.example.data.model.SubjectSummary

// Maps a list index to the content type of the subject at that position.
internal class SubjectSummaryItemContentType(
    private val contentType: Function1<SubjectSummary, Any?>,
    private val items: List<SubjectSummary>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws; a null content type is allowed here.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
