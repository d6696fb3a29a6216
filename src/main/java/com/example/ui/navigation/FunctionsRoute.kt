/*
 * Serializable singleton route; navigating to it passes no parameters along.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data object FunctionsRoute
