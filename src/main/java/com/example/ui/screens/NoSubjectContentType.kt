package com.example.ui.screens

import com.example.data.model.SubjectSummary

// Default content type for the subjects list: every item has none.
internal object NoSubjectContentType : Function1<SubjectSummary, Nothing?> {
    /**
     * Always null, so every subject row shares one content type.
     */
    override fun invoke(item: SubjectSummary): Nothing? = null
}
