/*
 * Click handler that sends one material's favKey to the favorite-toggle callback each time it
 * runs.
 */
package com.example.ui.screens

import com.example.data.model.MaterialItem

internal class SubjectDetailToggleFavorite(
    private val onToggleFavorite: Function1<String, Unit>,
    private val item: MaterialItem,
) : Function0<Unit> {
    override operator fun invoke() {
        onToggleFavorite(item.favKey)
    }
}
