package com.example.ui.screens

internal class TestsItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // No content type is set: the item is only read from the list.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, even though null is returned.
        items[index]
        return null
    }
}
