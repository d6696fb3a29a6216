package com.example.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Home tab; the shell's start destination. Takes no arguments.
 */
@Serializable
data object HomeRoute
