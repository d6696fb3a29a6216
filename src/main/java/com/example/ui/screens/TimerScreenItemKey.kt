package com.example.ui.screens

// Maps a list index to the key of the item at that index.
internal fun TimerScreenItemKey(
    key: (Any) -> Any,
    items: List<Any>
): (Int) -> Any = { index -> key(items[index]) }
