/*
 * Draws one row of a lazy list of badges. The row at the given index is a list of badges, and each
 * badge becomes an equal-width bordered card. A card is tinted with the accent colour when its id
 * appears in the user's unlocked badges. The card's inner layout is left to BadgeContent.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.local.UserPrefsState
import com.example.data.model.BadgeDef
import com.example.ui.strings.StringProvider
import com.example.ui.theme.UnecPalette

class BadgeRowItem(
    private val items: List<List<BadgeDef>>,
    private val prefs: UserPrefsState,
    private val pal: UnecPalette,
    private val strings: StringProvider,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // Each inner list is one visible row. An empty row draws only the Row itself, since
            // the spacer below needs exactly one badge.
            val row = items[index]
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { b ->
                    val unlocked = b.id in prefs.unlockedBadges
                    // weight(1f) splits the width left after the 10 dp gaps evenly among the
                    // cards. With two badges, each gets half.
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(14.dp),
                        color = if (unlocked) pal.accent.copy(alpha = 0.14f) else pal.surface,
                        border = BorderStroke(1.dp, if (unlocked) pal.accent else pal.border),
                    ) {
                        // The same unlocked flag is passed on, so the contents can match the
                        // card's locked or unlocked look.
                        BadgeContent(unlocked = unlocked, pal = pal, strings = strings, b = b)
                    }
                }
                // A lone badge keeps the width it would have next to a second one.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
    }
}
