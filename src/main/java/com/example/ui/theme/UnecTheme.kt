package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The palette in use; screens read their colours from it. */
val LocalUnecPalette = staticCompositionLocalOf { unecThemes.first() }

/**
 * Applies the palette stored under [key] (see [paletteForKey]): provides it as [LocalUnecPalette]
 * and gives MaterialTheme a light or dark colour scheme built from it.
 */
@Composable
fun UnecTheme(key: String, content: @Composable () -> Unit) {
    val p = paletteForKey(key)
    val base = if (p.isLight) lightColorScheme() else darkColorScheme()
    val scheme = base.copy(
        primary = p.accent, onPrimary = if (p.isLight) Color.White else p.bg,
        secondary = p.accent2, tertiary = p.accent3,
        background = p.bg, onBackground = p.textPrimary,
        surface = p.surface, onSurface = p.textPrimary,
        surfaceVariant = p.surfaceInner, onSurfaceVariant = p.textMuted,
        outline = p.border, error = p.danger,
    )
    CompositionLocalProvider(LocalUnecPalette provides p) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
