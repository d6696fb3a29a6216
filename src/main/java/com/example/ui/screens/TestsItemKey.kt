package com.example.ui.screens

/**
 * Turns [itemKeyValue], an (index, item) key as [LazyListScope.itemsIndexed] takes it, into an index-only
 * key: the key of each index comes from that index and its item in [items].
 */
internal class TestsItemKey(
    private val itemKeyValue: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws; the key depends on both index and item.
     */
    override fun invoke(index: Int): Any = itemKeyValue(index, items[index])
}
