/*
 * Serializable navigation destination that carries an initial subject string, which callers may
 * omit.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class TestsRoute(val initialSubject: String = "")
