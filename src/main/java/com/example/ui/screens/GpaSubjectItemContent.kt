/*
 * Renders one editable GPA subject row in a lazy list and passes the update and delete callbacks
 * to GpaSubjectRow.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.data.local.GpaSubjectEntity
import com.example.ui.strings.StringProvider

internal class GpaSubjectItemContent(
    private val items: List<GpaSubjectEntity>,
    private val subjects: List<GpaSubjectEntity>,
    private val onUpdateSubject: (GpaSubjectEntity) -> Unit,
    private val onDeleteSubject: (Long) -> Unit,
    private val context: Context,
    private val strings: StringProvider
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val sub = items[idx]
        // Deletion is offered only while more than one subject remains. GpaSubjectDeleteAction
        // checks the same size rule again when it runs.
        val canDelete = subjects.size > 1
        // The delete action is remembered with all its inputs as keys, so a new one is made only
        // when one of them changes.
        val onDelete =
            remember(subjects, onDeleteSubject, sub, context, strings) {
                GpaSubjectDeleteAction(subjects, onDeleteSubject, sub, context, strings)
            }
        GpaSubjectRow(
            sub,
            canDelete,
            onUpdateSubject,
            onDelete
        )
    }
}
