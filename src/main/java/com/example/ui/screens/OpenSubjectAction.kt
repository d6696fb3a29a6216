package com.example.ui.screens

import com.example.data.model.SubjectSummary

// Click action that opens the given subject by its name
class OpenSubjectAction(
    private val onOpenSubject: (String) -> Unit,
    private val sub: SubjectSummary,
) : Function0<kotlin.Unit> {
    /**
     * Passes the subject's name, not another field, to the open callback.
     */
    override fun invoke() {
        onOpenSubject(sub.name)
    }
}
