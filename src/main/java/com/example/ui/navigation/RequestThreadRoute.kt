/*
 * Navigation destination for a single request thread, identified by its numeric id.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class RequestThreadRoute(val requestId: Long)
