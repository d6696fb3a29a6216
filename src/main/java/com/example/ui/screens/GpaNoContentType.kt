/*
 * A content-type function that returns null for every item.
 */
package com.example.ui.screens

internal object GpaNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
