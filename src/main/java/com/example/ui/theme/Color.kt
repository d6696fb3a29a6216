/*
 * Defines a fixed catalogue of color palettes and a lookup that turns a key string into one of
 * them. The list is built once as a top-level value, and paletteForKey scans it in order. Any key
 * with no match resolves to the list's first entry, so list order also chooses the default
 * palette.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each entry is built from a key, two display names, a boolean and eleven colors, all passed by
 * position, so a new entry must keep the same argument order. The boolean is true only for the
 * arctic, candy and slate entries, whose names are marked light. The first entry, unec, is what
 * paletteForKey returns for unknown keys, so moving it changes the default. Keys are distinct
 * here; a repeated key would hide any later entry with it, because the lookup stops at the first
 * match.
 */
val unecThemes: List<UnecPalette> = listOf(
    UnecPalette("unec", "UNEC Mavi", "UNEC Blue", false,
        Color(0xFF030B19), Color(0xFF06142A), Color(0xFF0B2140), Color(0xFF102B50), Color(0xFF087BFF),
        Color(0xFF4DA6FF), Color(0xFF0A4FB3), Color(0xFF28C8F5), Color(0xFFF3F7FF), Color(0xFF8CA3C4),
        Color(0xFF17365D)),
    UnecPalette("arctic", "Arktik (Açıq)", "Arctic (Light)", true,
        Color(0xFFF0F9FF), Color(0xFFE0F2FE), Color(0xFFFFFFFF), Color(0xFFE0F2FE), Color(0xFF0284C7),
        Color(0xFF0EA5E9), Color(0xFF38BDF8), Color(0xFF0284C7), Color(0xFF0C1A2E), Color(0xFF64748B),
        Color(0xFFBAE6FD)),
    UnecPalette("candy", "Şirin (Açıq)", "Candy (Light)", true,
        Color(0xFFFAFAFA), Color(0xFFF3E8FF), Color(0xFFFFFFFF), Color(0xFFF3F4F6), Color(0xFFA855F7),
        Color(0xFFEC4899), Color(0xFF8B5CF6), Color(0xFF9333EA), Color(0xFF1E1B4B), Color(0xFF6B7280),
        Color(0xFFE9D5FF)),
    UnecPalette("slate", "Şifer (Açıq)", "Slate (Light)", true,
        Color(0xFFF8FAFC), Color(0xFFF1F5F9), Color(0xFFFFFFFF), Color(0xFFF1F5F9), Color(0xFF334155),
        Color(0xFF64748B), Color(0xFF94A3B8), Color(0xFF0284C7), Color(0xFF0F172A), Color(0xFF64748B),
        Color(0xFFCBD5E1)),
    UnecPalette("rainbow", "Göy qurşağı", "Rainbow", false,
        Color(0xFF0D0014), Color(0xFF13001C), Color(0xFF160020), Color(0xFF1E0030), Color(0xFFC026D3),
        Color(0xFFF59E0B), Color(0xFF06B6D4), Color(0xFF06B6D4), Color(0xFFF0E8FF), Color(0xFF9D7EBB),
        Color(0xFF3B1354)),
    UnecPalette("sakura", "Sakura", "Sakura", false,
        Color(0xFF1A0010), Color(0xFF230016), Color(0xFF2A0018), Color(0xFF3D0025), Color(0xFFF472B6),
        Color(0xFFFB7185), Color(0xFFFDA4AF), Color(0xFFF9A8D4), Color(0xFFFFE4F0), Color(0xFFC084A0),
        Color(0xFF52193A)),
    UnecPalette("neon", "Neon", "Neon", false,
        Color(0xFF000000), Color(0xFF050A07), Color(0xFF080808), Color(0xFF121212), Color(0xFF00FF88),
        Color(0xFF00D4FF), Color(0xFFFF00AA), Color(0xFF00D4FF), Color(0xFFE0FFE8), Color(0xFF5FA380),
        Color(0xFF123D29)),
    UnecPalette("forest", "Meşə", "Forest", false,
        Color(0xFF071A0D), Color(0xFF0A2213), Color(0xFF0D2E1A), Color(0xFF124022), Color(0xFF22C55E),
        Color(0xFF4ADE80), Color(0xFF86EFAC), Color(0xFF2DD4BF), Color(0xFFE2E8F0), Color(0xFF86A394),
        Color(0xFF1A472B)),
    UnecPalette("midnight", "Gecə yarısı", "Midnight", false,
        Color(0xFF0A0A0A), Color(0xFF101010), Color(0xFF141414), Color(0xFF1F1F1F), Color(0xFFE5E5E5),
        Color(0xFFA3A3A3), Color(0xFF737373), Color(0xFF38BDF8), Color(0xFFE5E5E5), Color(0xFF8A8A8A),
        Color(0xFF292929)),
    UnecPalette("solar", "Günəş", "Solar", false,
        Color(0xFF120900), Color(0xFF1A0D00), Color(0xFF1E1000), Color(0xFF2D1800), Color(0xFFD97706),
        Color(0xFFF59E0B), Color(0xFFFCD34D), Color(0xFFFBBF24), Color(0xFFFEF3C7), Color(0xFFA89984),
        Color(0xFF472906)),
    UnecPalette("rose", "Qızılgül", "Rose", false,
        Color(0xFF130008), Color(0xFF1A000C), Color(0xFF200010), Color(0xFF300018), Color(0xFFE11D48),
        Color(0xFFF43F5E), Color(0xFFFB7185), Color(0xFFFB7185), Color(0xFFFFE4E6), Color(0xFFB38891),
        Color(0xFF4D1226))
)

/**
 * The key must match exactly and is case-sensitive. For example, "forest" returns the Forest
 * entry, while "Forest", an empty string or a removed key all return unec. The list must stay
 * non-empty, or first() throws NoSuchElementException on the fallback path.
 */
fun paletteForKey(key: String): UnecPalette = unecThemes.firstOrNull { it.key == key } ?: unecThemes.first()
