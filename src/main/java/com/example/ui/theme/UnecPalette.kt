package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Named color palette: background, surfaces, accents (accent/accent2/accent3/cyan),
 * text, border, status colors and per-feature colors.
 */
data class UnecPalette(
    val key: String,
    val labelAz: String,
    val labelEn: String,
    val isLight: Boolean,
    val bg: Color,         // background
    val bgAlt: Color,      // secondary background
    val surface: Color,
    val surfaceInner: Color,    // nested surface
    val accent: Color,
    val accent2: Color,
    val accent3: Color,
    val cyan: Color,
    val textPrimary: Color,
    val textMuted: Color,
    val border: Color,
    val success: Color = Color(0xFF23C99A),
    val warning: Color = Color(0xFFFFB547),
    val danger: Color = Color(0xFFFF5364),
    val fcTests: Color = Color(0xFF087BFF),
    val fcGpa: Color = Color(0xFF23C99A),
    val fcRequests: Color = Color(0xFF9267FF),
    val fcPlan: Color = Color(0xFFFF9B38),
    val fcTimer: Color = Color(0xFFFF5364),
    val fcDash: Color = Color(0xFF28C8F5),
    val fcSupport: Color = Color(0xFFFF6FA5)
)
