/*
 * A content type function that returns null for every item.
 */
package com.example.ui.screens

object MaterialsNoContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
