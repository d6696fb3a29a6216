package com.example.ui.components

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.example.ui.navigation.MainTabsRoute
import com.example.ui.navigation.MaterialDetailRoute
import com.example.ui.navigation.SubjectDetailRoute
import com.example.ui.navigation.TestsRoute
import com.example.ui.screens.MaterialDetailScreen
import com.example.ui.screens.SubjectDetailScreen
import com.example.ui.viewmodel.MainViewModel

/**
 * state1 maps a material's favKey to its rating; a key absent from the map counts as unrated.
 */
@Composable
private fun mainShellContent(
    model: MainViewModel,
    controller: NavHostController,
    state: State<UserPrefsState>,
    state1: State<Map<String, Int>>,
    paddingValues: PaddingValues,
) {
    // All four transitions are None, so pushes and pops swap screens instantly with no animation
    // in either direction.
    NavHost(
        navController = controller,
        startDestination = MainTabsRoute,
        enterTransition = { EnterTransition.Companion.None },
        modifier = Modifier.Companion.padding(paddingValues),
        exitTransition = { ExitTransition.Companion.None },
        popEnterTransition = { EnterTransition.Companion.None },
        popExitTransition = { ExitTransition.Companion.None },
    ) {
        // Start destination; subject and material screens are pushed on top of it, so Back from
        // them returns here.
        composable<MainTabsRoute> {
            MainTabsContent(
                userPrefs = state.value,
                onSelectMajor = { major -> model.setSelectedMajor(major) },
                onSelectMaterialsYear = { year -> model.setSelectedMaterialsYear(year) },
                onOpenSubject = { subj -> controller.navigate(SubjectDetailRoute(subj)) },
                onOpenMaterial = { key -> controller.navigate(MaterialDetailRoute(key)) },
                onUserPdfOpen = { model.recordPdfOpened() },
            )
        }
        // Route arguments are rebuilt from the back stack entry, so each pushed subject keeps its
        // own name.
        composable<SubjectDetailRoute> { backEntry: NavBackStackEntry ->
            val route = backEntry.toRoute<SubjectDetailRoute>()
            val catalogRepo = model.catalogRepo
            // Reading state.value during composition makes this screen recompose whenever
            // favorites change, so toggles show up without leaving the screen.
            val favoriteKeys = state.value.favoriteKeys
            SubjectDetailScreen(
                subjectName = route.subjectName,
                catalogRepo = catalogRepo,
                favoriteKeys = favoriteKeys,
                notesFlow = model.observeSubjectNotes(route.subjectName),
                onOpenFavorite = { key -> model.toggleFavorite(key) },
                onSelectKey = { key -> controller.navigate(MaterialDetailRoute(key)) },
                onNavigateTests = { subj -> controller.navigate(TestsRoute(subj)) },
                onAddNote = { sem, txt -> model.addSubjectNote(route.subjectName, sem, txt) },
                onDeleteNote = { id -> model.deleteSubjectNote(id) },
                onUserPdfOpen = { model.recordPdfOpened() },
            )
        }
        // Related materials push another entry of this same route, so each hop adds to the back
        // stack and Back returns to the previous material rather than to the subject.
        composable<MaterialDetailRoute> { backEntry: NavBackStackEntry ->
            val route = backEntry.toRoute<MaterialDetailRoute>()
            val catalogRepo = model.catalogRepo
            val favoriteKeys = state.value.favoriteKeys
            // Unrated materials show a rating of 0
            val rating = state1.value[route.favKey] ?: 0
            MaterialDetailScreen(
                favKey = route.favKey,
                catalogRepo = catalogRepo,
                favoriteKeys = favoriteKeys,
                rating = rating,
                onOpenFavorite = { key -> model.toggleFavorite(key) },
                onRatingChange = { k, r -> model.setMaterialRating(k, r) },
                onOpenRelated = { nk -> controller.navigate(MaterialDetailRoute(nk)) },
                onNavigateSubject = { s -> controller.navigate(SubjectDetailRoute(s)) },
                onUserPdfOpen = { model.recordPdfOpened() },
            )
        }
    }
}
