/*
 * Registers two navigation destinations, subject detail and material detail, on the caller's
 * graph. Each one decodes its typed route from the back stack entry and reads favorites (and, for
 * materials, the rating) from the passed-in State objects. It then hands the screen callbacks that
 * forward to MainViewModel or navigate through the controller. The two screens link to each other,
 * so opening one from the other pushes a new entry onto the back stack.
 */
package com.example.ui.components

import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.example.data.local.UserPrefsState
import com.example.ui.navigation.MaterialDetailRoute
import com.example.ui.navigation.SubjectDetailRoute
import com.example.ui.navigation.TestsRoute
import com.example.ui.screens.MaterialDetailScreen
import com.example.ui.screens.SubjectDetailScreen
import com.example.ui.viewmodel.MainViewModel

/**
 * ratingsMap maps a material's favKey to its rating; a key absent from the map counts as unrated.
 */
internal fun NavGraphBuilder.subjectAndMaterialDestinations(
    model: MainViewModel,
    controller: NavHostController,
    prefsState: State<UserPrefsState>,
    ratingsMap: State<Map<String, Int>>,
) {
    // toRoute rebuilds SubjectDetailRoute from this entry's arguments, so route.subjectName is the
    // subject that was navigated to.
    composable<SubjectDetailRoute> { backEntry: NavBackStackEntry ->
        val route = backEntry.toRoute<SubjectDetailRoute>()
        val catalogRepo = model.catalogRepo
        // Reading prefsState.value during composition makes this screen recompose whenever
        // favorites change, so toggles show up without leaving the screen.
        val favoriteKeys = prefsState.value.favoriteKeys
        // onAddNote binds route.subjectName itself, so the screen supplies only sem and txt, and
        // notes always land on the subject being shown.
        SubjectDetailScreen(
            subjectName = route.subjectName,
            catalogRepo = catalogRepo,
            favoriteKeys = favoriteKeys,
            notesFlow = model.observeSubjectNotes(route.subjectName),
            onToggleFavorite = { key -> model.toggleFavorite(key) },
            onOpenMaterial = { key -> controller.navigate(MaterialDetailRoute(key)) },
            onPracticeTest = { subj -> controller.navigate(TestsRoute(subj)) },
            onAddNote = { sem, txt -> model.addSubjectNote(route.subjectName, sem, txt) },
            onDeleteNote = { id -> model.deleteSubjectNote(id) },
            onPdfOpened = { model.recordPdfOpened() },
        )
    }
    composable<MaterialDetailRoute> { backEntry: NavBackStackEntry ->
        val route = backEntry.toRoute<MaterialDetailRoute>()
        val catalogRepo = model.catalogRepo
        // Reading ratingsMap.value here also subscribes to it, so a rating saved through onRate
        // updates the shown number. For example, with the map {"a" to 4} and a favKey of "b", the
        // rating is 0.
        val favoriteKeys = prefsState.value.favoriteKeys
        // Unrated materials show a rating of 0
        val rating = ratingsMap.value[route.favKey] ?: 0
        // onOpenMaterial pushes another MaterialDetailRoute on top of this one, so pressing back
        // returns to the previous material.
        MaterialDetailScreen(
            favKey = route.favKey,
            catalogRepo = catalogRepo,
            favoriteKeys = favoriteKeys,
            rating = rating,
            onToggleFavorite = { key -> model.toggleFavorite(key) },
            onRate = { k, r -> model.setMaterialRating(k, r) },
            onOpenMaterial = { nk -> controller.navigate(MaterialDetailRoute(nk)) },
            onOpenSubject = { s -> controller.navigate(SubjectDetailRoute(s)) },
            onPdfOpened = { model.recordPdfOpened() },
        )
    }
}
