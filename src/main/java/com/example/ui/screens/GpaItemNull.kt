package com.example.ui.screens

/**
 * Returns null for every argument, including null.
 */
internal object GpaItemNull : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
