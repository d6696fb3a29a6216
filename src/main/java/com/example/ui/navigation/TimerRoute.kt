/*
 * Serializable singleton navigation destination with no arguments, so every instance is the same.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object TimerRoute
