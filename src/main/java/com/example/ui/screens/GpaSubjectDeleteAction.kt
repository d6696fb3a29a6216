package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import com.example.data.local.GpaSubjectEntity
import com.example.ui.strings.StringProvider

// Deletes the subject unless it is the last one left, in which case a hint is shown
internal class GpaSubjectDeleteAction(
    private val subjects: List<GpaSubjectEntity>,
    private val onDeleteSubject: (Long) -> Unit,
    private val sub: GpaSubjectEntity,
    private val context: Context,
    private val strings: StringProvider,
) : () -> Unit {
    /**
     * Uses the list given at construction. With one or zero subjects, only the hint is shown.
     */
    override fun invoke() {
        if (subjects.size > 1) onDeleteSubject(sub.id)
        else Toast.makeText(context, strings.get("gpaMinSubjects"), Toast.LENGTH_SHORT).show()
    }
}
