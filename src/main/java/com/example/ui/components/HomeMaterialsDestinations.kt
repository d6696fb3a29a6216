/*
 * Builds the content of the home and materials navigation destinations as extensions on
 * AnimatedContentScope, so they can be called wherever that scope is available, such as inside a
 * navigation composable block. Each reads the current value of the State objects it is handed, so
 * its screen recomposes when those states change. It turns screen events into view-model calls or
 * into navigation to typed route objects. The materials destination also decodes its own arguments
 * from its back stack entry.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.example.data.local.UserPrefsState
import com.example.ui.navigation.CompassRoute
import com.example.ui.navigation.CurriculumRoute
import com.example.ui.navigation.DashboardRoute
import com.example.ui.navigation.GpaRoute
import com.example.ui.navigation.MaterialDetailRoute
import com.example.ui.navigation.MaterialsRoute
import com.example.ui.navigation.RequestsRoute
import com.example.ui.navigation.SubjectDetailRoute
import com.example.ui.navigation.TestsRoute
import com.example.ui.navigation.TimerRoute
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.MaterialsScreen
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.NewsUiState

// Composable destination builders for the home and materials screens,
// wiring their navigation and favourite callbacks to the view model and nav controller.
@Composable
fun AnimatedContentScope.homeDestination(model: MainViewModel, navController: NavHostController, newsState: State<NewsUiState>, backEntry: NavBackStackEntry) {
    // Reading value here subscribes this composable to the news state, so a refresh result
    // triggers recomposition with the new value.
    val news = newsState.value
    // The three counts are the catalog collection sizes at composition time; Materials alone goes
    // through navigateTopTab, while every other tile pushes its route with plain navigate, and
    // TestsRoute is built with its defaults.
    HomeScreen(
        materialCount = model.catalogRepo.allMaterials.size,
        subjectCount = model.catalogRepo.subjectCatalog.size,
        majorCount = model.catalogRepo.curriculumMajors.size,
        newsUiState = news,
        onRefreshNews = { model.refreshTelegramNews() },
        onOpenCompass = { navController.navigate(CompassRoute) },
        onOpenTests = { navController.navigate(TestsRoute()) },
        onOpenGpa = { navController.navigate(GpaRoute) },
        onOpenCurriculum = { navController.navigate(CurriculumRoute) },
        onOpenRequests = { navController.navigate(RequestsRoute) },
        onOpenTimer = { navController.navigate(TimerRoute) },
        onOpenDashboard = { navController.navigate(DashboardRoute) },
        onOpenMaterials = { navController.navigateTopTab(MaterialsRoute()) }
    )
}

@Composable
fun AnimatedContentScope.materialsDestination(model: MainViewModel, navController: NavHostController, userPrefsState: State<UserPrefsState>, backStackEntry: NavBackStackEntry) {
    // Decodes the typed MaterialsRoute from the entry's arguments; its favourites-only flag and
    // subject search only seed the screen, while major, year and favourite keys come from the
    // preferences state.
    val args = backStackEntry.toRoute<MaterialsRoute>()
    MaterialsScreen(
        catalogRepo = model.catalogRepo,
        favoriteKeys = userPrefsState.value.favoriteKeys,
        selectedMajor = userPrefsState.value.selectedMajor,
        selectedYear = userPrefsState.value.selectedMaterialsYear,
        showFavoritesOnly = args.initialFavOnly,
        searchQuery = args.initialSubjectSearch,
        onToggleFavorite = { key -> model.toggleFavorite(key) },
        onSelectMajor = { model.setSelectedMajor(it) },
        onSelectYear = { model.setSelectedMaterialsYear(it) },
        onOpenSubject = { subjectName -> openSubject(navController, subjectName) },
        onOpenMaterial = { key -> openMaterial(navController, key) },
        onPdfOpened = { model.recordPdfOpened() }
    )
}

/**
 * Pushes the subject detail destination, keyed by the subject name passed from the list.
 */
private fun openSubject(navController: NavHostController, subjectName: String) =
    navController.navigate(SubjectDetailRoute(subjectName))

/**
 * Pushes the material detail destination, using the favourite key as the identifier of the
 * material to show.
 */
private fun openMaterial(navController: NavHostController, favKey: String) =
    navController.navigate(MaterialDetailRoute(favKey))
