package com.example.ui.navigation

import kotlinx.serialization.Serializable

// Compass Articles — individual article view.
@Serializable data class CompassArticleRoute(val articleId: String)
