/*
 * Renders a GPA screen from a subject list and snapshot history supplied by the caller, and
 * reports every add, edit, delete and snapshot back through callbacks instead of storing anything
 * itself. One summary from GpaCalculator.calculate feeds the animated ring, the score and grade
 * text, the credit strip, the snapshot button and the share text. A segmented row switches the
 * lower part between the subject editor list and a predictor that re-runs GpaCalculator.predict on
 * each recomposition from two text fields. GpaSubjectRow keeps its own text state per subject id
 * and sends a copied entity to onUpdate on each change, so the caller's new list flows back in and
 * refreshes the summary.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.local.GpaSnapshotEntity
import com.example.data.local.GpaSubjectEntity
import com.example.domain.GpaCalculator
import com.example.domain.PredictionResult
import com.example.ui.components.BadgePill
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import java.util.Locale

/**
 * GPA screen: a donut score ring built from an angular gradient, credit totals and subject count,
 * an editable subject list (name + credit ±1 + score, pass/fail badge), and a Predictor tab.
 * All calculations are done by [GpaCalculator].
 */
@Composable
fun GpaScreen(
    subjects: List<GpaSubjectEntity>,
    history: List<GpaSnapshotEntity>,
    onAddSubject: () -> Unit,
    onUpdateSubject: (GpaSubjectEntity) -> Unit,
    onDeleteSubject: (Long) -> Unit,
    onSaveSnapshot: (Double, Int, Int, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val pal = LocalUnecPalette.current
    val strings = LocalStrings.current
    // Kept for the click handlers below, which run outside composition and so cannot read
    // CompositionLocals themselves.
    val context = LocalContext.current

    // Plain remember, so the selected tab lives only as long as this composable stays in
    // composition.
    var tab by remember { mutableIntStateOf(0) } // 0 = Calculator, 1 = Predictor
    // Keyed on the subjects list, so the summary is recomputed only when a different list arrives,
    // not on tab switches or predictor typing.
    val summary = remember(subjects) { GpaCalculator.calculate(subjects) }

    // Maps a 0–100 GPA onto a 0–1 ring fraction, e.g. 72.5 gives 0.725; values outside the range
    // are clamped so the ring never overdraws or goes negative.
    val target = (summary.gpa.toFloat() / 100f).coerceIn(0f, 1f)
    // Animates toward the new fraction over 600 ms whenever the summary changes, so the ring
    // sweeps instead of jumping.
    val ringFraction by animateFloatAsState(target, animationSpec = tween(600), label = "gpaRing")

    // Predictor inputs.
    var targetGpa by remember { mutableStateOf("85") }
    // Kept as raw text; it is parsed only when the predictor runs, so partial input such as an
    // empty field is allowed while typing.
    var creditsLeft by remember { mutableStateOf("30") }

    // TopCenter alignment combined with the 820 dp width cap keeps the list centred on wide
    // screens.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier.widthIn(max = 820.dp).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Tabs: Calculator / Predictor.
            item {
                // The two buttons use itemShape(index, 2) so the first and last get the outer
                // rounded corners of a two-segment row.
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                    SegmentedButton(
                        selected = tab == 0,
                        onClick = { tab = 0 },
                        shape = SegmentedButtonDefaults.itemShape(0, 2),
                        modifier = Modifier.testTag("gpa_tab_calc"),
                        label = { Text(s("gpaModeCalc")) },
                    )
                    SegmentedButton(
                        selected = tab == 1,
                        onClick = { tab = 1 },
                        shape = SegmentedButtonDefaults.itemShape(1, 2),
                        modifier = Modifier.testTag("gpa_tab_pred"),
                        label = { Text(s("gpaModePred")) },
                    )
                }
            }

            // Donut score card.
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    color = pal.surface,
                    border = BorderStroke(1.dp, pal.border),
                ) {
                    Column(
                        Modifier.padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The ring and its centred score text share this fixed 156 dp square.
                        Box(Modifier.size(156.dp), contentAlignment = Alignment.Center) {
                            Canvas(Modifier.fillMaxSize()) {
                                // The stroke is centred on the arc path, so the arc is inset by
                                // half the stroke on every side to keep it inside the square; with
                                // a 14 dp stroke, topLeft is 7 dp and the arc is 142 dp across.
                                val stroke = 14.dp.toPx()
                                val arc = Size(size.width - stroke, size.height - stroke)
                                val tl = Offset(stroke / 2f, stroke / 2f)
                                // Full 360° track in the inner surface colour, drawn first so the
                                // progress arc paints over it.
                                drawArc(
                                    color = pal.surfaceInner,
                                    startAngle = -90f,
                                    sweepAngle = 360f,
                                    useCenter = false,
                                    topLeft = tl,
                                    size = arc,
                                    style = Stroke(stroke, cap = StrokeCap.Round),
                                )
                                // Skipped at zero so no gradient arc is drawn at all for a GPA of
                                // 0.
                                if (ringFraction > 0f) {
                                    // Starts at -90°, i.e. twelve o'clock, and sweeps clockwise by
                                    // the animated fraction; 0.725 sweeps 261°. The gradient list
                                    // ends on ringStart again so the colour is continuous where
                                    // the sweep wraps around.
                                    drawArc(
                                        brush = Brush.sweepGradient(
                                            listOf(summary.ringStart, summary.ringEnd, summary.ringStart),
                                        ),
                                        startAngle = -90f,
                                        sweepAngle = 360f * ringFraction,
                                        useCenter = false,
                                        topLeft = tl,
                                        size = arc,
                                        style = Stroke(stroke, cap = StrokeCap.Round),
                                    )
                                }
                            }
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // Locale.US fixes the decimal point regardless of device locale,
                                // e.g. 82.3456 shows as 82.35.
                                Text(
                                    "%.2f".format(Locale.US, summary.gpa),
                                    style = MaterialTheme.typography.headlineMedium,
                                    fontWeight = FontWeight.ExtraBold,
                                    color = summary.color,
                                )
                                // The grade line is left out when the summary gives an empty grade
                                // key.
                                if (summary.gradeKey.isNotEmpty()) {
                                    Text(
                                        s(summary.gradeKey),
                                        style = MaterialTheme.typography.labelMedium,
                                        fontWeight = FontWeight.Bold,
                                        color = summary.color,
                                    )
                                }
                            }
                        }
                        Text(s(summary.messageKey), style = MaterialTheme.typography.bodySmall, color = pal.textMuted)

                        // KPI strip — credit totals and subject count.
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top,
                        ) {
                            GpaMetric(summary.totalCredits.toString(), s("gpaTotalCredit"))
                            GpaMetric(summary.earnedCredits.toString(), s("gpaEarnedCredit"))
                            // The subject count comes from the list size, not from the summary.
                            GpaMetric(subjects.size.toString(), s("homeStatSubjects"))
                        }

                        // Previous GPA + change since last snapshot.
                        if (history.isNotEmpty()) {
                            // The first entry is treated as the latest snapshot and the second as
                            // the one before it.
                            val latest = history.first()
                            val prev = history.getOrNull(1)
                            // Example: latest 78.40 and previous 75.10 give a change of 3.30,
                            // shown as +3.30 in the success colour; with a single snapshot the
                            // change line is not shown.
                            val change = if (prev != null) latest.gpa - prev.gpa else 0.0
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    "${s("gpaPrevious")}: ${"%.2f".format(Locale.US, latest.gpa)}",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = pal.textMuted,
                                )
                                if (prev != null) {
                                    // A change of exactly 0 counts as non-negative, so it shows
                                    // "+0.00" in the success colour; negative values already carry
                                    // their own minus sign.
                                    val sign = if (change >= 0) "+" else ""
                                    Text(
                                        "${s("gpaChange")}: $sign${"%.2f".format(Locale.US, change)}",
                                        style = MaterialTheme.typography.labelSmall,
                                        fontWeight = FontWeight.Bold,
                                        color = if (change >= 0) pal.success else pal.danger,
                                    )
                                }
                            }
                        }

                        // Save snapshot + share.
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Arguments go in the callback's order: GPA, total credits, earned
                            // credits, subject count. The toast follows the call unconditionally,
                            // because the callback returns nothing to check.
                            OutlinedButton(
                                onClick = {
                                    onSaveSnapshot(summary.gpa, summary.totalCredits, summary.earnedCredits, subjects.size)
                                    Toast.makeText(context, strings["gpaSnapshotSaved"], Toast.LENGTH_SHORT).show()
                                },
                                modifier = Modifier.weight(1f).height(48.dp).testTag("gpa_save_snapshot"),
                                shape = RoundedCornerShape(12.dp),
                            ) { Text(s("gpaSnapshotBtn")) }
                            // The shared text lists earned credits before total, e.g. "UNEC GPA:
                            // 82.35 (24/30 cr)".
                            Button(
                                onClick = {
                                    IntentHelpers.shareText(
                                        context, strings["navGpa"],
                                        "UNEC GPA: ${"%.2f".format(Locale.US, summary.gpa)} (${summary.earnedCredits}/${summary.totalCredits} cr)",
                                    )
                                },
                                modifier = Modifier.weight(1f).height(48.dp).testTag("gpa_share_btn"),
                                shape = RoundedCornerShape(12.dp),
                            ) { Text(s("gpaShareBtn")) }
                        }
                    }
                }
            }

            // The subject editor and the predictor replace each other below the shared score card.
            if (tab == 0) {
                // ── Subject list & editor ────────────────────────────────────────
                items(
                    count = subjects.size,
                    key = GpaItemKeyLookup({ (it as GpaSubjectEntity).id }, subjects),
                    contentType = GpaItemContentTypeLookup(GpaNoContentType, subjects),
                ) { GpaSubjectItemContent(subjects, subjects, onUpdateSubject, onDeleteSubject, context, strings)(this, it) }
                // Adding only fires the callback; the new row appears once the caller supplies a
                // longer subjects list.
                item {
                    Button(
                        onClick = onAddSubject,
                        modifier = Modifier.fillMaxWidth().height(48.dp).testTag("gpa_add_subject"),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Icon(Icons.Rounded.Add, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text(s("gpaAddSubjectBtn"))
                    }
                }
                item {
                    Text(
                        s("gpaFormulaNote"),
                        modifier = Modifier.padding(horizontal = 4.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = pal.textMuted,
                    )
                }
            } else {
                // ── Predictor ────────────────────────────────────────────────────
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        color = pal.surface,
                        border = BorderStroke(1.dp, pal.border),
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text(s("gpaPredictorTitle"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text(s("gpaPredictorSub"), style = MaterialTheme.typography.bodySmall, color = pal.textMuted)
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                                // Comma input is accepted here because the predictor converts
                                // commas to dots before parsing.
                                OutlinedTextField(
                                    value = targetGpa,
                                    onValueChange = { targetGpa = it },
                                    modifier = Modifier.weight(1f).testTag("gpa_target_input"),
                                    label = { Text(s("gpaTargetLabel")) },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                    singleLine = true,
                                )
                                // Parsed with toIntOrNull, so a decimal such as "30.5" or an empty
                                // field is passed on as null.
                                OutlinedTextField(
                                    value = creditsLeft,
                                    onValueChange = { creditsLeft = it },
                                    modifier = Modifier.weight(1f).testTag("gpa_remaining_input"),
                                    label = { Text(s("gpaRemainingCreditLabel")) },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    singleLine = true,
                                )
                            }
                            // Runs on every recomposition, so the message follows each keystroke
                            // without a submit button; unparsable fields reach predict as null.
                            val prediction = GpaCalculator.predict(
                                summary,
                                targetGpa.replace(',', '.').toDoubleOrNull(),
                                creditsLeft.toIntOrNull(),
                            )
                            // Each result kind picks its own message; the target is shown with one
                            // decimal and the required score with two, e.g. target 85.0, score
                            // 91.25.
                            val message = when (prediction) {
                                PredictionResult.Invalid -> s("gpaPredictInvalid")
                                PredictionResult.Impossible -> s("gpaPredictImpossible")
                                PredictionResult.AlreadyReached -> s("gpaPredictReached")
                                is PredictionResult.LowPass ->
                                    s("gpaPredictLow", "target" to "%.1f".format(Locale.US, prediction.target), "credits" to prediction.credits)
                                is PredictionResult.Required ->
                                    s(
                                        "gpaPredictRequired",
                                        "target" to "%.1f".format(Locale.US, prediction.target),
                                        "credits" to prediction.credits,
                                        "score" to "%.2f".format(Locale.US, prediction.requiredScore),
                                    )
                            }
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                color = pal.surfaceInner,
                                border = BorderStroke(1.dp, pal.border),
                            ) {
                                Text(
                                    message,
                                    modifier = Modifier.padding(14.dp),
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Medium,
                                    color = pal.textPrimary,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a value above its label, both centred, for the credit and subject strip.
 */
@Composable
private fun GpaMetric(value: String, label: String) {
    val pal = LocalUnecPalette.current
    Column(Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = pal.textPrimary)
        Text(label, style = MaterialTheme.typography.labelSmall, color = pal.textMuted)
    }
}

/**
 * Editor card for one subject: name field with optional delete, a credit stepper, a score field
 * and a pass/fail badge. Each edit sends a copy of the entity with one field changed to onUpdate,
 * so later edits build on whatever entity the caller passes back in.
 */
@Composable
internal fun GpaSubjectRow(
    entity: GpaSubjectEntity,
    canDelete: Boolean,
    onUpdate: (GpaSubjectEntity) -> Unit,
    onDelete: () -> Unit,
) {
    val pal = LocalUnecPalette.current
    // Local text state so typing is smooth; every change is passed on through onUpdate.
    var name by remember(entity.id) { mutableStateOf(entity.name) }
    // Keyed on id like the name, so round-tripped copies with the same id keep the typed text. A
    // zero score starts as an empty field, 85.0 starts as "85", and 85.5 stays "85.5".
    var scoreText by remember(entity.id) {
        mutableStateOf(if (entity.score == 0.0) "" else entity.score.toString().removeSuffix(".0"))
    }
    // Pass state and badge colour come from the entity's score, so they reflect the last value
    // sent through onUpdate and passed back in, not the raw field text.
    val passed = GpaCalculator.isPassed(entity.score)
    val badgeColor = GpaCalculator.scoreColor(entity.score)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = pal.surface,
        border = BorderStroke(1.dp, pal.border),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each keystroke both updates the local text and sends the renamed copy, so the
                // caller receives every intermediate value.
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        onUpdate(entity.copy(name = it))
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    placeholder = { Text(s("gpaNamePlaceholder")) },
                    singleLine = true,
                )
                // When canDelete is false the delete button is not shown at all.
                if (canDelete) {
                    IconButton(onClick = onDelete, modifier = Modifier.testTag("gpa_delete_${entity.id}")) {
                        Icon(Icons.Rounded.DeleteOutline, contentDescription = s("btnClear"), tint = pal.danger)
                    }
                }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Credit stepper.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(s("gpaCreditShort"), style = MaterialTheme.typography.labelSmall, color = pal.textMuted)
                    // Credits never go below 1; at 1 the button still sends an unchanged copy.
                    IconButton(onClick = { onUpdate(entity.copy(credit = (entity.credit - 1).coerceAtLeast(1))) }) {
                        Icon(Icons.Rounded.Remove, contentDescription = null)
                    }
                    Text(entity.credit.toString(), fontWeight = FontWeight.Bold, color = pal.textPrimary)
                    // Credits are capped at 60; pressing plus at 60 sends 60 again.
                    IconButton(onClick = { onUpdate(entity.copy(credit = (entity.credit + 1).coerceAtMost(60))) }, modifier = Modifier.testTag("gpa_credit_up_${entity.id}")) {
                        Icon(Icons.Rounded.Add, contentDescription = null)
                    }
                }
                // Score 0–100.
                OutlinedTextField(
                    value = scoreText,
                    onValueChange = { raw ->
                        val sanitized = raw.filter { it.isDigit() || it == '.' || it == ',' }.take(5)
                        scoreText = sanitized
                        val parsed = sanitized.replace(',', '.').toDoubleOrNull()
                        onUpdate(entity.copy(score = parsed?.coerceIn(0.0, 100.0) ?: 0.0))
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    label = { Text(s("gpaScoreShort")) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                )
                // Pass/fail badge.
                BadgePill(
                    s(if (passed) "gpaPassed" else "gpaFailed"),
                    badgeColor,
                    badgeColor.copy(alpha = 0.14f),
                )
            }
        }
    }
}
