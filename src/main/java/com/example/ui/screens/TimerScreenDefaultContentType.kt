package com.example.ui.screens

// Default content type for list items: none.
internal val TimerScreenDefaultContentType: (Any?) -> Nothing? = { null }
