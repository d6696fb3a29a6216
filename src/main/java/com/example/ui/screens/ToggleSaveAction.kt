/*
 * Binds an article to a save-toggle callback as a no-argument function that passes its id.
 */
package com.example.ui.screens

import com.example.data.model.CompassArticleJson

internal class ToggleSaveAction(
    private val onToggleSave: (String) -> Unit,
    private val art: CompassArticleJson,
) : () -> Unit {
    override fun invoke() {
        onToggleSave(art.id)
    }
}
