/*
 * Each destination draws one screen of the main navigation graph and routes that screen's
 * callbacks to one of two places: data changes go to MainViewModel, and moves between screens go
 * to NavHostController. Dashboard and More read their values through State, so those screens
 * follow updates.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.data.local.QuizResultEntity
import com.example.data.local.UserPrefsState
import com.example.ui.navigation.CompassRoute
import com.example.ui.navigation.MaterialsRoute
import com.example.ui.navigation.RequestsRoute
import com.example.ui.navigation.SupportRoute
import com.example.ui.navigation.TimerRoute
import com.example.ui.navigation.UnepolyRoute
import com.example.ui.screens.DashboardScreen
import com.example.ui.screens.FunctionsScreen
import com.example.ui.screens.GamesScreen
import com.example.ui.screens.MoreScreen
import com.example.ui.screens.UnepolyScreen
import com.example.ui.viewmodel.MainViewModel

// Navigation destinations of the main shell and the small actions they hand to their screens.
internal fun addExam(model: MainViewModel, subjectName: String, examDateIso: String) = model.addExam(subjectName, examDateIso)
/**
 * Like addExam, this only forwards to the view model and passes the id unchanged.
 */
internal fun deleteExam(model: MainViewModel, id: Long) = model.deleteExam(id)
// A destination reads a State in composition, so it recomposes when the value changes.
private fun userPrefsOf(state: State<UserPrefsState>) = state.value
private fun quizResultsOf(state: State<List<QuizResultEntity>>) = state.value

@Composable
internal fun AnimatedContentScope.dashboardDestination(
    model: MainViewModel,
    prefsState: State<UserPrefsState>,
    quizResults: State<List<QuizResultEntity>>,
    entry: NavBackStackEntry
) {
    // Profile edits go straight back to the view model as four separate values, in the order name,
    // faculty, major, year.
    DashboardScreen(userPrefsOf(prefsState), quizResultsOf(quizResults), { name, faculty, major, year -> model.updateProfile(name, faculty, major, year) })
}

@Composable
internal fun AnimatedContentScope.functionsDestination(
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // FunctionsScreen chooses the target, and whatever route it hands back is navigated to as it
    // is.
    FunctionsScreen { navController.navigate(it) }
}

@Composable
internal fun AnimatedContentScope.gamesDestination(
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // This callback always opens UnepolyRoute.
    GamesScreen { navController.navigate(UnepolyRoute) }
}

@Composable
internal fun AnimatedContentScope.unepolyDestination(
    navController: NavHostController,
    entry: NavBackStackEntry
) {
    // Leaving Unepoly pops the back stack instead of navigating, so the user returns to the screen
    // that opened it.
    UnepolyScreen { navController.popBackStack() }
}

@Composable
internal fun AnimatedContentScope.moreDestination(
    model: MainViewModel,
    navController: NavHostController,
    prefsState: State<UserPrefsState>,
    entry: NavBackStackEntry
) {
    // These callbacks are positional: language, then theme, then five routes in the order
    // materials, compass, requests, timer, support. Reordering MoreScreen's parameters would
    // rewire them.
    MoreScreen(
        userPrefsOf(prefsState),
        { model.setLang(it) },
        { model.setTheme(it) },
        { navController.navigate(MaterialsRoute(true)) },
        { navController.navigate(CompassRoute) },
        { navController.navigate(RequestsRoute) },
        { navController.navigate(TimerRoute) },
        { navController.navigate(SupportRoute) }
    )
}

/**
 * Only forwards the call, so the view model does all the work of closing the updates sheet.
 */
internal fun closeUpdatesSheet(model: MainViewModel) = model.closeUpdatesSheet()
