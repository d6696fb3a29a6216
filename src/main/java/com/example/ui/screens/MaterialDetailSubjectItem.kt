package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.SubjectSummary
import com.example.ui.theme.UnecPalette

/**
 * Renders one subject row of a lazy list; invoke reads items[index], so index must lie within
 * items.
 */
internal class MaterialDetailSubjectItem(
    private val items: List<SubjectSummary>,
    private val palette: UnecPalette,
    private val onOpenSubject: (SubjectSummary) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val summary = items[index]
        val shape = RoundedCornerShape(14.dp)
        val color = palette.surface
        val border = BorderStroke(1.dp, palette.border)
        // Keyed on the callback and the summary, so the same click handler is reused across
        // recompositions until either changes.
        val click = remember(onOpenSubject, summary) { MaterialDetailSubjectClick(onOpenSubject, summary) }
        Surface(
            onClick = click,
            shape = shape,
            color = color,
            border = border,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // A blank subject gets the fixed grey; any other value goes through parseColor, which
            // throws IllegalArgumentException on a string it cannot parse.
            val subjectColor = summary.subject
                .takeIf { it.isNotBlank() }
                ?.let { Color(android.graphics.Color.parseColor(it)) }
                ?: Color(0xFF94A3B8)
            val onSurface = palette.textPrimary
            val contentColor = MaterialDetailContentColor(onSurface)
            val palette = palette
            CompositionLocalProvider(contentColor) {
                Row(
                    modifier = Modifier
                        .padding(11.dp)
                        .heightIn(min = 46.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val accentShape = RoundedCornerShape(2.dp)
                    val accentModifier = Modifier
                        .width(5.dp)
                        .heightIn(min = 24.dp)
                    ReportAccentBar(
                        color = subjectColor,
                        modifier = accentModifier,
                        shape = accentShape,
                    )
                    SpacerW(8f)
                    // The weight lets the label take whatever width the fixed-size accent,
                    // spacers, value and distribution bar leave, wrapping to two lines.
                    val labelModifier = Modifier.weight(1f)
                    val reportSignColor = palette.textPrimary
                    ReportSignLabel(
                        text = summary.subject,
                        modifier = labelModifier,
                        color = reportSignColor,
                        fontSize = 11f,
                        maxLines = 2,
                        softWrap = true,
                    )
                    SpacerW(8f)
                    // The minimum width keeps the average column from shrinking when the value
                    // text is short.
                    val valueModifier = Modifier
                        .widthIn(min = 54.dp)
                        .padding(horizontal = 6.dp)
                    // A null average shows the "Н/Д" placeholder instead of a formatted number.
                    Text(
                        text = summary.average?.let(::formatAverage) ?: "Н/Д",
                        modifier = valueModifier,
                        color = subjectColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                    // Counts are passed through as they are; this code does not check that the
                    // grades add up to marksCount.
                    val distributionModel = MarkDistribution(
                        totalMarks = summary.marksCount,
                        five = summary.fives,
                        four = summary.fours,
                        three = summary.threes,
                        two = summary.twos,
                    )
                    val distributionModifier = Modifier.width(76.dp)
                    val distributionHeight = 8f
                    MarksDistributionBar(
                        distribution = distributionModel,
                        palette = palette,
                        modifier = distributionModifier,
                        height = distributionHeight,
                    )
                }
            }
        }
    }
}
