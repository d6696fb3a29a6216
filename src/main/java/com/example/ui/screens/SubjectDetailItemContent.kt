/*
 * Renders one card of the materials list from its list index: it looks up the material, marks it
 * favorite when its favKey is in the favorite set, and gives the card the repository's PDF types
 * plus click handlers that forward that favKey.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.model.MaterialItem
import com.example.data.repository.CatalogRepository
import com.example.ui.components.MaterialCard

// Card content of the materials list; both click handlers are remembered per material.
internal class SubjectDetailItemContent(
    private val items: List<MaterialItem>,
    private val favoriteKeys: Set<String>,
    private val catalogRepo: CatalogRepository,
    private val onToggleFavorite: Function1<String, Unit>,
    private val onOpenMaterial: Function1<String, Unit>,
    private val onPdfOpened: Function0<Unit>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val material = items[index]
        val isFav = favoriteKeys.contains(material.favKey)
        val allPdfTypes = catalogRepo.pdfTypes
        // Keyed on both the callback and the material, so a new handler is built only when either
        // changes; otherwise the card gets the same instance across recompositions.
        val toggleFavorite = remember(onToggleFavorite, material) {
            SubjectDetailToggleFavorite(onToggleFavorite, material)
        }
        val open = remember(onOpenMaterial, material) {
            SubjectDetailOpenMaterial(onOpenMaterial, material)
        }
        MaterialCard(
            item = material,
            isFavorite = isFav,
            pdfTypes = allPdfTypes,
            onToggleFavorite = toggleFavorite,
            onOpenDetail = open,
            onPdfOpened = onPdfOpened,
        )
    }
}
