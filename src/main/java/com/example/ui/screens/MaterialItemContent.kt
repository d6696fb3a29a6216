/*
 * Renders one lazy-list row: the index picks an item, favoriteKeys decides its favorite state, and
 * lambdas bound to its favKey go with pdfTypes and onPdfOpened to MaterialCard.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.data.model.MaterialItem
import com.example.data.model.PdfTypeMeta
import com.example.ui.components.MaterialCard

// Row content of the materials list: one card per material item
class MaterialItemContent(
    private val items: List<MaterialItem>,
    private val favoriteKeys: Set<String>,
    private val pdfTypes: Map<String, PdfTypeMeta>,
    private val onToggleFavorite: (String) -> Unit,
    private val onOpenMaterial: (String) -> Unit,
    private val onPdfOpened: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, so the row count must come from this same list.
        val item = items[index]
        val isFav = favoriteKeys.contains(item.favKey)
        // Remembered per callback and item, so the lambda stays the same across recompositions
        // until either changes.
        val fav        = remember(onToggleFavorite, item) { { onToggleFavorite(item.favKey) } }
        val open = remember(onOpenMaterial, item) { { onOpenMaterial(item.favKey) } }
        MaterialCard(
            item,
            isFav,
            pdfTypes,
            fav,
            open,
            onPdfOpened,
        )
    }
}
