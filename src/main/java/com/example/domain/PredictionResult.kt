package com.example.domain

/** Outcome of [GpaCalculator.predict]: the average the remaining credits need to reach a target GPA. */
sealed interface PredictionResult {
  data object Invalid : PredictionResult
  data object Impossible : PredictionResult
  data object AlreadyReached : PredictionResult
  data class LowPass(val target: Double, val credits: Int) : PredictionResult
  data class Required(val target: Double, val credits: Int, val requiredScore: Double) : PredictionResult
}
