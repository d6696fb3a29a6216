/*
 * Renders one exam countdown row in a lazy list: the exam at the given index is read, its stored
 * ISO date is compared with today to get whole days remaining, and that count picks a label and
 * colour. The row body is drawn by ExamItemContent inside a rounded, bordered card, with the
 * delete callback passed through.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.ExamCountdownEntity
import com.example.ui.strings.StringProvider
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette
import java.time.LocalDate
import java.time.temporal.ChronoUnit

// ── Exam countdown (item) ─────────────────────────────────────────────────
internal class TimerScreenExamItem(
  private val items: List<ExamCountdownEntity>,
  private val pal: UnecPalette,
  private val onDeleteExam: (Long) -> Unit,
  private val strings: StringProvider
) {
    @Composable
    fun LazyItemScope.ExamItem(idx: Int) {
      // An idx outside the list's bounds throws.
      val exam = items[idx]
      val today = LocalDate.now()
      // An unparsable date counts as today
      val daysLeft = try { ChronoUnit.DAYS.between(today, LocalDate.parse(exam.examDateIso)).toInt() } catch (e: Exception) { 0 }
      // Checks run top-down: 3 days gives the danger colour, 5 gives warning, 8 gives success, and
      // 2 days past shows n=2 because the count is negated.
      val (daysLabel, daysColor) = when {
          daysLeft < 0 -> s("examPast", "n" to -daysLeft) to pal.textMuted
          daysLeft == 0 -> s("examToday") to pal.danger
          daysLeft <= 3  -> s("examDaysLeft", "n" to daysLeft) to pal.danger
          daysLeft <= 7  -> s("examDaysLeft", "n" to daysLeft) to pal.warning
          else           -> s("examDaysLeft", "n" to daysLeft) to pal.success
      }
      Surface(
          modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(14.dp),
          color = pal.surface,
          border = BorderStroke(1.dp, pal.border)
      ) {
          ExamItemContent(exam, daysLabel, daysColor, strings, pal, onDeleteExam)
      }
    }
}
