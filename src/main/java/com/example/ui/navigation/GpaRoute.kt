/*
 * Serializable data object route holding no fields or navigation arguments.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data object GpaRoute
