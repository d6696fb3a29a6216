package com.example.ui.screens

/**
 * Key selector that ignores its item and always returns null.
 */
private val NullItemKey = { _: Any? -> null }
