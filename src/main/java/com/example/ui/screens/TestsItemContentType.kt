package com.example.ui.screens

internal class TestsItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Тип содержимого не задаётся: пункт только запрашивается из списка.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, even though null is returned.
        items[index]
        return null
    }
}
