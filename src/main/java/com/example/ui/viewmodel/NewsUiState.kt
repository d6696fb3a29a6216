/*
 * Screen state holding the news posts, a loading flag and an optional error message.
 */
package com.example.ui.viewmodel

import com.example.data.model.TelegramPost

data class NewsUiState(
    val posts: List<TelegramPost> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
