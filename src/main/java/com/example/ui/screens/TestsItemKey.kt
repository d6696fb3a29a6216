package com.example.ui.screens

/**
 * Класс адаптирует [itemKeyValue] под формат [LazyListScope.itemsIndexed]: ключ каждого пункта вычисляется
 * по индексу и значению из [items].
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
