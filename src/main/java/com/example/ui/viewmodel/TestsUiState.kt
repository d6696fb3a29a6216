package com.example.ui.viewmodel

import com.example.data.model.ParseStats
import com.example.data.model.TestQuestion

/**
 * State for the Tests tab: the loaded question bank and the running quiz.
 */
data class TestsUiState(
    val phase: QuizPhase = QuizPhase.SETUP,
    // Inputs
    val selectedSubject: String = "",
    val sourceName: String = "",
    val bankQuestions: List<TestQuestion> = emptyList(),
    val stats: ParseStats? = null,
    val loading: Boolean = false,
    val errorKey: String? = null,
    // Quiz
    val selectedCount: Int = 20,
    val quizQuestions: List<TestQuestion> = emptyList(),
    val currentIndex: Int = 0,
    val answers: Map<Int, Int> = emptyMap(),
    val remainingSeconds: Int = 0,
    val totalDurationSeconds: Int = 0,
    val reviewFilter: String = "all",
)
