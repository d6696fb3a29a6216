/*
 * Tests the pure GpaCalculator: the credit-weighted average, earned credits, grade and message
 * keys, and each outcome of predict for a target average over extra credits.
 */
package com.example.domain

import com.example.data.local.GpaSubjectEntity
import org.junit.Assert.assertEquals
import org.junit.Test

class GpaCalculatorTest {

    private fun subject(credit: Int, score: Double) = GpaSubjectEntity(name = "S", credit = credit, score = score)

    @Test
    fun gpaIsCreditWeightedAndFailsOnlyAddCredits() {
        val summary = GpaCalculator.calculate(
            listOf(subject(3, 90.0), subject(2, 40.0), subject(0, 80.0), subject(4, 120.0)),
        )
        // A failed subject adds its credits but no points, and the 0-credit and score-120 rows are
        // left out: (3 × 90 + 2 × 0) / 5 = 54; only the 3 credits of the passed subject are
        // earned.
        assertEquals(54.0, summary.gpa, 1e-9)
        assertEquals(5, summary.totalCredits)
        assertEquals(3, summary.earnedCredits)
        assertEquals("gpaGradeE", summary.gradeKey)
        assertEquals("gpaMessage3", summary.messageKey)

        // The pass mark is 51, so 50.99 fails and a 50 earns no credit.
        assertEquals(true, GpaCalculator.isPassed(51.0))
        assertEquals(false, GpaCalculator.isPassed(50.99))
        assertEquals(0, GpaCalculator.earnedCredit(5, 50.0))
        assertEquals("gpaGradeA", GpaCalculator.calculate(listOf(subject(1, 95.0))).gradeKey)
        // (2 × 60 + 4 × 0) / 6 = 20, an F, since the 10 fails.
        assertEquals("gpaGradeF", GpaCalculator.calculate(listOf(subject(2, 60.0), subject(4, 10.0))).gradeKey)
        val empty = GpaCalculator.calculate(emptyList())
        // An empty list gives no grade key and the fourth message.
        assertEquals("" to "gpaMessage4", empty.gradeKey to empty.messageKey)
    }

    @Test
    fun predictorCoversEveryOutcome() {
        val summary = GpaCalculator.calculate(listOf(subject(3, 90.0), subject(2, 40.0)))
        // Reaching 60 over 10 credits needs 600 points against the 270 held, so (600 minus 270) /
        // 5 = 66 is required; for 40 the need is 26, under the pass mark, giving LowPass; 20 is
        // already below 54.
        assertEquals(PredictionResult.Required(60.0, 5, 66.0), GpaCalculator.predict(summary, 60.0, 5))
        assertEquals(PredictionResult.LowPass(40.0, 5), GpaCalculator.predict(summary, 40.0, 5))
        assertEquals(PredictionResult.AlreadyReached, GpaCalculator.predict(summary, 20.0, 5))
        // A target of 99 over 6 credits would need 594 minus 270 = 324 on one credit, over 100.
        assertEquals(PredictionResult.Impossible, GpaCalculator.predict(summary, 99.0, 1))
        assertEquals(PredictionResult.Invalid, GpaCalculator.predict(summary, null, 5))
        assertEquals(PredictionResult.Invalid, GpaCalculator.predict(summary, 101.0, 5))
        assertEquals(PredictionResult.Invalid, GpaCalculator.predict(summary, 60.0, 0))
    }
}
