package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.TestQuestion
import com.example.ui.theme.UnecPalette

private class TestsItemContent(
    private val items: List<Any?>,
    private val palette: UnecPalette,
    private val stateDelegate: State<TestsScreenState>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Items must be pairs of original position and question; answers are looked up by that
        // original position, not the list index.
        val (originalIndex, question) = items[index] as Pair<Int, TestQuestion>
        // Reading the state here makes this item recompose when the screen state changes.
        val screenState = stateDelegate.value
        val selected = screenState.answers[originalIndex]
        // An unanswered question never counts as correct.
        val isCorrectSelection = selected != null && selected == question.answerIndex
        // Unanswered uses warning, correct uses success, wrong uses danger, all at half opacity.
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
