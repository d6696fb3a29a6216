/*
 * Draws the quiz result at a given list index as a full-width card. The card has 14 dp rounded
 * corners, the palette's surface fill and a 1 dp border. The result's own layout is left to
 * QuizResultDetails.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.local.QuizResultEntity
import com.example.ui.theme.UnecPalette

class QuizResultItem(
    private val items: List<QuizResultEntity>,
    private val pal: UnecPalette,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // Indexing throws if the index falls outside items, so the lazy list's count must
            // match the list's size.
            val r = items[index]
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                color = pal.surface,
                border = BorderStroke(1.dp, pal.border),
            ) {
                QuizResultDetails(r = r, pal = pal)
            }
    }
}
