/*
 * Renders one curriculum subject as a row: a checkbox that toggles the subject's override, then
 * the name and badges for credit, hours, absence limit and optionally one code, and a materials
 * badge when there are matches. Every input is fixed at construction except showCodes, whose value
 * is read during composition. Checkbox changes go through OverrideToggleAction to
 * onToggleOverride, and the row never changes checked itself.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.CurriculumSubjectJson
import com.example.data.model.MaterialItem
import com.example.ui.components.BadgePill
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette

internal class SubjectRowContent(
    private val checked: Boolean,
    private val onToggleOverride: (String, String, Boolean) -> Unit,
    private val activeMajor: String,
    private val sem: Int,
    private val sub: CurriculumSubjectJson,
    private val matches: List<MaterialItem>,
    private val pal: UnecPalette,
    private val codesList: List<String>,
    private val showCodes: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The subject key is passed as "semester::name".
            Checkbox(
                checked = checked,
                onCheckedChange = OverrideToggleAction(onToggleOverride, activeMajor, sem, sub),
            )

            // weight(1f) gives the text column whatever space the checkbox and materials badge
            // leave, so a long name wraps to two lines and then ellipsizes instead of pushing the
            // badge away.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = sub.name,
                    color = pal.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    BadgePill(text = "${sub.credit} ${s("currTableCredit")}", color = pal.accent2, containerColor = pal.surfaceInner)
                    // Hours get a fixed "h" suffix, so 40 shows as "40h".
                    BadgePill(text = "${sub.hours}h", color = pal.textMuted, containerColor = pal.surfaceInner)
                    BadgePill(
                        text = "${s("currTableAbsence")}: ${sub.absenceLimit}",
                        color = pal.warning,
                        containerColor = pal.warning.copy(alpha = 0.14f)
                    )
                    // Only the first code is shown, and the emptiness check keeps first() from
                    // throwing when codes are switched on but the list is empty.
                    if (showCodes.value && codesList.isNotEmpty()) {
                        BadgePill(text = codesList.first(), color = pal.cyan, containerColor = pal.cyan.copy(alpha = 0.14f))
                    }
                }
            }
            // The count follows the label, so three matches show "(3)", and the badge is left out
            // when there are no matches.
            if (matches.isNotEmpty()) {
                BadgePill(
                    text = "${s("currMaterials")} (${matches.size})",
                    color = pal.success,
                    containerColor = pal.success.copy(alpha = 0.14f)
                )
            }
        }
    }
}
