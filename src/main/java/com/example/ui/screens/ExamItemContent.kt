/*
 * Renders one exam countdown entry as a row: the subject name and the short-formatted exam date
 * stacked on the left, then a badge and a delete button. The caller chooses the badge label and
 * color and supplies the strings and palette. The row only reads the entity and reports deletion
 * by passing the exam's id to onDeleteExam.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.local.ExamCountdownEntity
import com.example.ui.components.BadgePill
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.StringProvider
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette

@Composable
internal fun ExamItemContent(
    exam: ExamCountdownEntity,
    label: String,
    badgeColor: Color,
    strings: com.example.ui.strings.StringProvider,
    pal: UnecPalette,
    onDeleteExam: (Long) -> Unit
) {
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column the width left after the badge and button are measured, so
        // those two keep their size.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(exam.subjectName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            // The language from strings is passed so the date format follows the selected
            // language.
            Text(
                text = IntentHelpers.formatDateShort(exam.examDateIso, strings.lang),
                color = pal.textMuted,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The second color is badgeColor at 0.14 alpha, a faint fill of the same hue.
        BadgePill(label, badgeColor, badgeColor.copy(alpha = 0.14f))
        Spacer(Modifier.width(4.dp))
        // Only the id is passed up, so removing the exam is left to the caller.
        IconButton(onClick = { onDeleteExam(exam.id) }) {
            Icon(Icons.Rounded.DeleteOutline, contentDescription = s("btnClear"), tint = pal.textMuted)
        }
    }
}
