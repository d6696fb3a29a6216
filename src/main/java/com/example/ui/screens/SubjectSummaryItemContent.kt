/*
 * Renders one subject row from its list index and gives the row a click handler that wraps the
 * open callback together with that subject.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.model.SubjectSummary

// Row content of the subjects list; the click handler is remembered per subject.
internal class SubjectSummaryItemContent(
    private val items: List<SubjectSummary>,
    private val onOpenSubject: Function1<String, Unit>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val subject = items[index]
        // Keyed on both the callback and the subject, so the handler is rebuilt only when either
        // changes and the row otherwise keeps one instance.
        val onClick = remember(onOpenSubject, subject) { OpenSubjectAction(onOpenSubject, subject) }
        SubjectRowCard(
            summary = subject,
            onClick = onClick,
        )
    }
}
