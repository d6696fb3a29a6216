package com.example.ui.screens

// Maps a list index to the content type of the item at that index.
internal fun TimerScreenItemContentType(
    contentType: (Any?) -> Any? = TimerScreenDefaultContentType,
    items: List<Any>
): (Int) -> Any? = { index -> contentType(items[index]) }
