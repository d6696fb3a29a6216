/*
 * A click action that opens a matched material's subject, or else searches materials by the
 * curriculum subject's name.
 */
package com.example.ui.screens

import com.example.data.model.CurriculumSubjectJson
import com.example.data.model.MaterialItem

internal class OpenOrSearchSubjectAction(
    private val matches: List<MaterialItem>,
    private val onOpenSubject: (String) -> Unit,
    private val onSearchMaterials: (String) -> Unit,
    private val sub: CurriculumSubjectJson,
) : () -> Unit {
    override fun invoke() {
        // Only the first match is checked, so a blank or null subject there falls through to the
        // search.
        matches.firstOrNull()?.subject?.takeIf { it.isNotBlank() }?.let { onOpenSubject(it); return }
        // With no matches, neither callback runs.
        if (matches.isNotEmpty()) onSearchMaterials(sub.name)
    }
}
