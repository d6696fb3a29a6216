/*
 * Immutable question record: text, options, answer index, number, page; origins default empty.
 */
package com.example.data.model

data class TestQuestion(
    val question: String,
    val options: List<String>,
    val answerIndex: Int,
    val number: Int,
    val page: Int,
    val origins: List<QuestionOrigin> = emptyList()
)
