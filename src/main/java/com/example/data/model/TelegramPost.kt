/*
 * Holds one post's id, text and URL, with the date defaulting to empty.
 */
package com.example.data.model

data class TelegramPost(
    val id: Long,
    val text: String,
    val url: String,
    val date: String = ""
)
