/*
 * Serializable singleton route with no arguments, so it carries no data.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data object CompassRoute
