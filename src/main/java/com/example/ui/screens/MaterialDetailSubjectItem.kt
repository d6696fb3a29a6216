/*
 * Draws one subject of a lazy list as a tappable card with a coloured accent bar, the subject name
 * and its entry count. An instance holds the subject list, palette and open callback, and Compose
 * calls it once per item with an index, which must lie within items. The accent colour is picked
 * from the subject's type and reused for the count text, so the two always match. A tap runs an
 * action built from the callback and that subject.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.SubjectSummary
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette

internal class MaterialDetailSubjectItem(
    private val items: List<SubjectSummary>,
    private val palette: UnecPalette,
    private val onOpenSubject: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException here.
        val summary = items[index]
        val shape = RoundedCornerShape(14.dp)
        val color = palette.surface
        val border = BorderStroke(1.dp, palette.border)
        // Keyed on both the callback and the summary, so the action is rebuilt only when one of
        // them changes and is otherwise reused across recompositions.
        val click = remember(onOpenSubject, summary) { OpenSubjectAction(onOpenSubject, summary) }
        Surface(
            onClick = click,
            shape = shape,
            color = color,
            border = border,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The accent follows the subject's exam format; any other format gets the fixed grey.
            val subjectColor = when (summary.type) {
                "test" -> palette.fcTests
                "yazili" -> palette.warning
                else -> Color(0xFF94A3B8)
            }
            // The 11dp padding on each side plus the 46dp minimum height gives every card at least
            // 68dp of height, so single-line names still produce rows of even height.
            Row(
                modifier = Modifier
                    .padding(11.dp)
                    .heightIn(min = 46.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val accentShape = RoundedCornerShape(2.dp)
                // The Box has no content, so it takes these minimums and the bar comes out 5dp by
                // 24dp, centred vertically by the row.
                val accentModifier = Modifier
                    .width(5.dp)
                    .heightIn(min = 24.dp)
                Box(accentModifier.background(subjectColor, accentShape))
                Spacer(Modifier.width(8.dp))
                // The weight lets the label take whatever width the fixed-size accent,
                // spacers and count leave, wrapping to two lines.
                val labelModifier = Modifier.weight(1f)
                Text(
                    text = summary.name,
                    modifier = labelModifier,
                    color = palette.textPrimary,
                    fontSize = 13.sp,
                    maxLines = 2,
                    softWrap = true,
                )
                Spacer(Modifier.width(8.dp))
                // The minimum width keeps the count column from shrinking when the value
                // text is short.
                val valueModifier = Modifier
                    .widthIn(min = 54.dp)
                    .padding(horizontal = 6.dp)
                // Shows the entry count through the string lookup, passing it as the argument n;
                // it is held to one line, so a large count never wraps.
                Text(
                    text = s("matCount", "n" to summary.entries.size),
                    modifier = valueModifier,
                    color = subjectColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
    }
}
