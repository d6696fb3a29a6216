/*
 * Argument-free serializable route; data object gives it one shared instance.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data object CurriculumRoute
