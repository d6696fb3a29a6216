/*
 * Immutable record of one source file's course, subject, file, name, URL and add time.
 */
package com.example.data.model

data class TestSourceFile(
    val course: String,
    val subject: String,
    val file: String,
    val name: String,
    val url: String,
    val addedAt: String
)
