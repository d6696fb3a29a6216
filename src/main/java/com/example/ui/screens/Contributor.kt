package com.example.ui.screens

/**
 * Visible only within this file; entries with the same name and role compare equal.
 */
internal data class Contributor(val name: String, val role: String)
