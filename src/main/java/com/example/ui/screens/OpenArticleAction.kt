/*
 * Binds an article to an open callback as a no-argument function that passes its id.
 */
package com.example.ui.screens

import com.example.data.model.CompassArticleJson

internal class OpenArticleAction(
    private val onOpenArticle: (String) -> Unit,
    private val art: CompassArticleJson,
) : () -> Unit {
    override fun invoke() {
        onOpenArticle(art.id)
    }
}
