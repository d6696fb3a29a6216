package com.example.ui.screens

import com.example.data.model.CurriculumSubjectJson

internal class OverrideToggleAction(
    private val onToggleOverride: (String, String, Boolean) -> Unit,
    private val activeMajor: String,
    private val sem: Int,
    private val sub: CurriculumSubjectJson,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        // Key is "sem::name", so 3 and "Physics" give "3::Physics". isSubjectCompleted reads the
        // overrides by the same key.
        onToggleOverride(activeMajor, "$sem::${sub.name}", on)
    }
}
