package com.example.ui.screens

/** items(..., key = {...}) — indeks bo'yicha elementning kalitini qaytaradi. */
internal class QuizResultItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * i must be a valid index into items, or items[i] throws.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
