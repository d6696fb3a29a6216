/*
 * Serializable route whose single required favKey string must be supplied.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data class MaterialDetailRoute(val favKey: String)
