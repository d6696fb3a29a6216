/*
 * Draws one lazy-list row as a rounded, bordered card for the article at a given position in the
 * captured items list. Whether the card counts as saved comes from the id set passed in at
 * construction, and the save toggle goes on to compassArticleContent with the palette and strings.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.model.CompassArticleJson
import com.example.ui.strings.StringProvider
import com.example.ui.theme.UnecPalette

/** An article card in the list: a tap opens the article. */
internal class CompassItemContent(
    private val items: List<CompassArticleJson>,
    private val savedIds: Set<String>,
    private val pal: UnecPalette,
    private val onOpenArticle: (CompassArticleJson) -> Unit,
    private val onToggleSave: (CompassArticleJson) -> Unit,
    private val strings: StringProvider,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val article = items[index]
        // Membership is checked by id, so a different article object with the same id also shows
        // as saved.
        val isSaved = article.id in savedIds
        Surface(
            onClick = { onOpenArticle(article) },
            modifier = Modifier.fillMaxWidth().testTag("compass_card_${article.id}"),
            shape = RoundedCornerShape(16.dp),
            color = pal.surface,
            border = BorderStroke(1.dp, pal.border),
        ) {
            compassArticleContent(article, pal, isSaved, onToggleSave, strings)
        }
    }
}
