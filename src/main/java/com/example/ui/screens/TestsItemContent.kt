/*
 * Renders one reviewed test question as a bordered card in a lazy list. TestsItemContent takes the
 * (original position, question) pair at the list index and looks up the user's answer by that
 * original position in the current TestsUiState. It picks the card's border tint from that answer,
 * and TestAnswerDetails then draws the numbered text, options and badges. Reading the State
 * holder's value inside the composable makes the card recompose when answers change.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.model.TestQuestion
import com.example.ui.components.BadgePill
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette
import com.example.ui.viewmodel.TestsUiState

internal class TestsItemContent(
    private val items: List<Any?>,
    private val palette: UnecPalette,
    private val stateDelegate: State<TestsUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Each entry must be a Pair of original position and question, and that position keys both
        // the answers map and the shown number: list index 0 holding (4, q) reads answers[4] and
        // shows "5.".
        val (originalIndex, question) = items[index] as Pair<Int, TestQuestion>
        val screenState = stateDelegate.value
        val selected = screenState.answers[originalIndex]
        // An unanswered question never counts as correct, even if it had no answer to match.
        val isCorrectSelection = selected != null && selected == question.answerIndex
        // Border tint is warning for unanswered, success for a correct pick and danger for a wrong
        // one, all at half alpha.
        val borderColor =
            when {
                selected == null -> palette.warning.copy(alpha = 0.5f)
                isCorrectSelection -> palette.success.copy(alpha = 0.5f)
                else -> palette.danger.copy(alpha = 0.5f)
            }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = palette.surface,
            border =
                BorderStroke(
                    1.dp,
                    borderColor,
                ),
        ) {
            TestAnswerDetails(
                index = originalIndex,
                question = question,
                palette = palette,
                selected = selected,
            )
        }
    }
}

/**
 * One reviewed question: its number and text, then each option, the correct one marked as such and
 * a wrong pick marked as the user's answer.
 */
@Composable
private fun TestAnswerDetails(index: Int, question: TestQuestion, palette: UnecPalette, selected: Int?) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("${index + 1}. ${question.question}", fontWeight = FontWeight.SemiBold, color = palette.textPrimary)
        question.options.forEachIndexed { i, option ->
            val mark = when (i) {
                question.answerIndex -> "quizCorrectMark" to palette.success
                selected -> "quizYourMark" to palette.danger
                else -> null
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Unmarked options use the muted colour, and the weight makes the text fill the
                // row so any badge sits at its end.
                Text(option, Modifier.weight(1f), color = mark?.second ?: palette.textMuted, style = MaterialTheme.typography.bodySmall)
                mark?.let { (key, color) -> BadgePill(s(key), color, color.copy(alpha = 0.14f)) }
            }
        }
    }
}
