/*
 * Shows a star icon for saved state: filled and warning-tinted when saved, outlined and muted when
 * not.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette

internal class SavedStatusIcon(
    private val isSaved: Boolean,
    private val pal: UnecPalette,
) {
    @Composable
    operator fun invoke() {
        // The description uses one string key in both states; only the image and tint depend on
        // isSaved.
        Icon(
            imageVector = if (isSaved) Icons.Rounded.Star else Icons.Outlined.StarOutline,
            contentDescription = s("compassSaved"),
            tint = if (isSaved) pal.warning else pal.textMuted,
        )
    }
}
