/*
 * Pairs a question's source file with the page and number locating it.
 */
package com.example.data.model

data class QuestionOrigin(
    val source: TestSourceFile,
    val page: Int,
    val number: Int
)
