package com.example.ui.screens

/**
 * Entries with the same name and role compare equal.
 */
internal data class Contributor(val name: String, val role: String)
