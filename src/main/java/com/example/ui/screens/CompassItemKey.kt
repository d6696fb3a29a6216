package com.example.ui.screens

import com.example.data.model.CompassArticleJson

/** Ключ элемента списка: ключ статьи по её индексу. */
internal class CompassItemKey(
    private val key: (CompassArticleJson) -> Any,
    private val items: List<CompassArticleJson>,
) : (Int) -> Any {
    /**
     * Index must be within items, or IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
