package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Persisted quiz-attempt rows. */
@Entity(tableName = "quiz_results")
data class QuizResultEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val subjectName: String,
    val score: Int,
    val total: Int,
    val percentage: Int,
    val correctCount: Int,
    val wrongCount: Int,
    val skippedCount: Int,
    val durationSec: Int,
    val timestamp: Long = System.currentTimeMillis()
)
