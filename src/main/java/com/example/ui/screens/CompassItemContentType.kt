/*
 * Maps a list index to a content type by applying the given function to that article.
 */
package com.example.ui.screens

import com.example.data.model.CompassArticleJson

internal class CompassItemContentType(
    private val contentType: (CompassArticleJson) -> Any?,
    private val items: List<CompassArticleJson>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
