/*
 * Parameterless serializable route object with value-based equality and readable toString.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data object GamesRoute
