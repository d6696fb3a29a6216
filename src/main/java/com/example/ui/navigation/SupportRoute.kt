/*
 * Argument-free serializable navigation destination for the support screen.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SupportRoute
