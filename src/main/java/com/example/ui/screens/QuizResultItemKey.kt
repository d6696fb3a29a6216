package com.example.ui.screens

/** items(..., key = {...}) — returns the key of the item at the given index. */
internal class QuizResultItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * i must be a valid index into items, or items[i] throws.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
