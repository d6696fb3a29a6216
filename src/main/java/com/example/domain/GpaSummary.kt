/*
 * Holds calculate's result so that predict can reuse its credit and numerator totals.
 */
package com.example.domain

import androidx.compose.ui.graphics.Color

data class GpaSummary(
  val gpa: Double,
  val totalCredits: Int,
  val earnedCredits: Int,
  val weightedNumerator: Double,
  val gradeKey: String,
  val messageKey: String,
  val color: Color,
  val ringStart: Color,
  val ringEnd: Color,
)
