/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.example.ui.screens

internal val NullContentType = { _: Any? -> null }
