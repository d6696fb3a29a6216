/*
 * A content-type function that returns null for every item, whatever it is.
 */
package com.example.ui.screens

object NoContentType : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
