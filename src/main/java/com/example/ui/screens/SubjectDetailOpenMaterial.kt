/*
 * Click handler that sends one material's favKey to the open callback each time it runs.
 */
package com.example.ui.screens

import com.example.data.model.MaterialItem

internal class SubjectDetailOpenMaterial(
    private val onOpenMaterial: Function1<String, Unit>,
    private val item: MaterialItem,
) : Function0<Unit> {
    override operator fun invoke() {
        onOpenMaterial(item.favKey)
    }
}
