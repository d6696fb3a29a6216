/*
 * Turns a list of subject records into a GPA summary and a target prediction. calculate sums
 * credits and the weighted score from valid subjects, divides to get the GPA, and maps it through
 * classify to translation keys and colors packed into a GpaSummary. predict then reuses that
 * summary's totalCredits and weightedNumerator to find the average the remaining credits need to
 * reach a target. scoreColor uses the same thresholds to color a single score.
 */
package com.example.domain

import androidx.compose.ui.graphics.Color
import com.example.data.local.GpaSubjectEntity

/**
 * Credit-weighted average:
 *
 *     GPA = Σ(earned credit × score) / Σ(credit)
 *
 * Methodology notes:
 *  • Failed subjects (< 51) contribute their credits to the denominator but nothing to the
 *    numerator. Earned credits = credits of passed subjects (>= 51).
 *  • Subjects with non-positive credit or an out-of-range score are skipped entirely.
 */
object GpaCalculator {

  /** Pass mark: 51 and above. */
  fun isPassed(score: Double): Boolean = score >= 51.0

  fun calculate(subjects: List<GpaSubjectEntity>): GpaSummary {
    var weightedNumerator = 0.0
    var totalCredits = 0
    var earnedCredits = 0

    for (subject in subjects) {
      val score = subject.score
      // Invalid rows are dropped before any total is touched, so a zero-credit or out-of-range
      // subject affects neither the denominator nor the earned count.
      if (subject.credit <= 0 || score < 0.0 || score > 100.0) continue
      totalCredits += subject.credit
      if (isPassed(score)) {
        earnedCredits += subject.credit
        weightedNumerator += subject.credit * score
      }
    }

    // The guard makes an empty or all-skipped list yield 0.0 rather than NaN; e.g. 3 credits at 80
    // and 2 at 40 give 240 / 5 = 48.0.
    val gpa = if (totalCredits == 0) 0.0 else weightedNumerator / totalCredits
    val classification = classify(gpa)
    return GpaSummary(
      gpa = gpa,
      totalCredits = totalCredits,
      earnedCredits = earnedCredits,
      weightedNumerator = weightedNumerator,
      gradeKey = classification.gradeKey,
      messageKey = classification.msgKey,
      color = classification.color,
      ringStart = classification.ringStart,
      ringEnd = classification.ringEnd,
    )
  }

  /** Credits earned for one subject: full credit when passed, otherwise none. */
  fun earnedCredit(credit: Int, score: Double): Int =
    if (isPassed(score)) credit else 0

  private data class Classification(
    val gradeKey: String,
    val msgKey: String,
    val color: Color,
    val ringStart: Color,
    val ringEnd: Color,
  )

  private fun classify(gpa: Double): Classification {
    return when {
      // This branch is checked first, so a GPA of exactly zero, which also results from no valid
      // subjects or from every subject failing, gets an empty grade key instead of the F branch.
      gpa <= 0.0 -> Classification("", "gpaMessage4", Color(0xFF64748B), Color(0xFF334155), Color(0xFF475569))
      gpa >= 91.0 -> Classification("gpaGradeA", "gpaMessage0", Color(0xFF22D3EE), Color(0xFF0891B2), Color(0xFF22D3EE))
      gpa >= 81.0 -> Classification("gpaGradeB", "gpaMessage0", Color(0xFF22C55E), Color(0xFF15803D), Color(0xFF22C55E))
      gpa >= 71.0 -> Classification("gpaGradeC", "gpaMessage1", Color(0xFF86EFAC), Color(0xFF16A34A), Color(0xFF86EFAC))
      gpa >= 61.0 -> Classification("gpaGradeD", "gpaMessage2", Color(0xFFFACC15), Color(0xFFCA8A04), Color(0xFFFACC15))
      gpa >= 51.0 -> Classification("gpaGradeE", "gpaMessage3", Color(0xFFFB923C), Color(0xFFEA580C), Color(0xFFFB923C))
      else -> Classification("gpaGradeF", "gpaMessage4", Color(0xFFF87171), Color(0xFFDC2626), Color(0xFFF87171))
    }
  }

  /** Color for a single score. */
  fun scoreColor(score: Double): Color =
    when {
      score >= 91.0 -> Color(0xFF22D3EE)
      score >= 81.0 -> Color(0xFF22C55E)
      score >= 71.0 -> Color(0xFF86EFAC)
      score >= 61.0 -> Color(0xFFFACC15)
      score >= 51.0 -> Color(0xFFFB923C)
      score > 0.0 -> Color(0xFFF87171)
      else -> Color(0xFF8CA3C4)
    }

  fun predict(summary: GpaSummary, target: Double?, remainingCredits: Int?): PredictionResult {
    if (target == null || remainingCredits == null) return PredictionResult.Invalid
    if (target < 0.0 || target > 100.0) return PredictionResult.Invalid
    if (remainingCredits <= 0) return PredictionResult.Invalid

    // Solves target × (done + remaining) = numerator + remaining × x for x; e.g. 10 credits with
    // numerator 700, target 75 and 5 remaining give (1125 − 700) / 5 = 85.
    val requiredAverage =
      ((target * (summary.totalCredits + remainingCredits)) - summary.weightedNumerator) /
        remainingCredits

    return when {
      requiredAverage > 100.0 -> PredictionResult.Impossible
      requiredAverage < 0.0 -> PredictionResult.AlreadyReached
      // Between 0 and 51, the needed average sits below the pass mark and is reported separately
      // from Required.
      requiredAverage < 51.0 -> PredictionResult.LowPass(target, remainingCredits)
      else -> PredictionResult.Required(target, remainingCredits, requiredAverage)
    }
  }
}
