package com.example.ui.screens

/**
 * Returns null for every argument, including null.
 */
private object GpaItemNull : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
