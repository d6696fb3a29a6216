package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.data.model.SubjectSummary

// Row content of a subjects list: one row card per subject
class SubjectItemContent2(
    private val items: List<SubjectSummary>,
    private val onOpenSubject: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index must be within items; an out-of-range index throws.
        val subject = items[index]
        // The action is remembered per callback and subject, so the card gets the same instance
        // until either changes.
        SubjectRowCard(
            subject,
            remember(onOpenSubject, subject) { OpenSubjectAction(onOpenSubject, subject) },
        )
    }
}
