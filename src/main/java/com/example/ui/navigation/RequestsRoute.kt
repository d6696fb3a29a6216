/*
 * Serializable navigation destination for the requests list; it carries no arguments.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RequestsRoute
