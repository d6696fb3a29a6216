/*
 * Serializable singleton navigation destination that carries no arguments and has one instance.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object UnepolyRoute
