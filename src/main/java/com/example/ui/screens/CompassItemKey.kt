package com.example.ui.screens

import com.example.data.model.CompassArticleJson

/** List item key: the key of the article at the given index. */
internal class CompassItemKey(
    private val key: (CompassArticleJson) -> Any,
    private val items: List<CompassArticleJson>,
) : (Int) -> Any {
    /**
     * Index must be within items, or IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
