package com.example.ui.screens

class SubjectsKeyMapper2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * Looks up the item at this position and returns its key; index must be within items.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
