package com.example.ui.navigation

import kotlinx.serialization.Serializable

// Typesafe route objects. kotlinx.serialization-annotated @Serializable objects are used with the
// Navigation-Compose typesafe navigation API — `composable<DashboardRoute> { ... }` and
// `navController.navigate(CompassRoute)`.
@Serializable data object DashboardRoute
