/*
 * Holds one feature tile: tag, string keys for title and description, icon, colour and click
 * action.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class FeatureTile(
    val tag: String,
    val titleKey: String,
    val descKey: String,
    val icon: ImageVector,
    val color: Color,
    val onClick: () -> Unit
)
