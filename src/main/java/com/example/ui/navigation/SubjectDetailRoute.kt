/*
 * Navigation destination for one subject's detail screen, keyed by the subject name.
 */
package com.example.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SubjectDetailRoute(val subjectName: String)
