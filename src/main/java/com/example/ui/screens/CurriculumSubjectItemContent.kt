/*
 * Renders one row of a lazy curriculum list for one semester. The subject at the given index is
 * read, and its completion state comes from the profile year, the overrides and the semester. Its
 * codes are matched against the catalog. Tapping the row runs an OpenOrSearchSubjectAction built
 * from the matched materials. The row body is drawn by SubjectRowContent, which gets the override
 * toggle and the shared showCodes state.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.CurriculumSubjectJson
import com.example.data.repository.CatalogRepository
import com.example.ui.theme.UnecPalette

internal class CurriculumSubjectItemContent(
    private val items: List<CurriculumSubjectJson>,
    private val sem: Int,
    private val pal: UnecPalette,
    private val onOpenSubject: (String) -> Unit,
    private val onSearchMaterials: (String) -> Unit,
    private val profileYear: Int,
    private val overrides: Map<String, Boolean>,
    private val catalogRepo: CatalogRepository,
    private val onToggleOverride: (String, String, Boolean) -> Unit,
    private val activeMajor: String,
    private val showCodes: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val subject = items[idx]
        val isCompleted = isSubjectCompleted(profileYear, overrides, sem, subject)
        // The primary code plus any alternative codes, without blank entries
        val rowCodes = (listOfNotNull(subject.code) + subject.codes).filter { it.isNotBlank() }
        // The catalog lookup is remembered by name and code list. rowCodes is rebuilt on each
        // composition, but it compares by content, so equal codes reuse the cached matches.
        val rowMaterials = remember(subject.name, rowCodes) {
            catalogRepo.findMaterialsForCurriculumSubject(subject.name, rowCodes)
        }
        // The click handler is cached so the clickable modifier keeps the same instance while the
        // materials, callbacks and subject are unchanged.
        val onRowClick =
            remember(rowMaterials, onOpenSubject, onSearchMaterials, subject) {
                OpenOrSearchSubjectAction(rowMaterials, onOpenSubject, onSearchMaterials, subject)
            }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onRowClick),
            shape = RoundedCornerShape(14.dp),
            color = pal.surface,
            border = BorderStroke(1.dp, pal.border),
        ) {
            // SubjectRowContent is built and invoked at once. showCodes is passed as the
            // MutableState object rather than as its current value.
            SubjectRowContent(
                checked = isCompleted,
                onToggleOverride = onToggleOverride,
                activeMajor = activeMajor,
                sem = sem,
                sub = subject,
                matches = rowMaterials,
                pal = pal,
                codesList = rowCodes,
                showCodes = showCodes
            )()
        }
    }
}
