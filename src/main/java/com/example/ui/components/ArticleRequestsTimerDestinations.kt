/*
 * Each function turns one navigation back-stack entry into a screen: it decodes the typed route
 * when the screen needs an id, reads Compose State holders into plain values and passes them to
 * the screen composable. User actions come back as lambdas that call MainViewModel methods or push
 * a new route on the NavHostController. Reading State through delegation or value during
 * composition makes the destination recompose when that state changes.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.example.ui.navigation.CompassArticleRoute
import com.example.ui.navigation.RequestThreadRoute
import com.example.ui.screens.CompassArticleScreen
import com.example.ui.screens.RequestThreadScreen
import com.example.ui.screens.RequestsScreen
import com.example.ui.screens.TimerScreen
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.TimerViewModel

// Composable destinations for the compass article, requests, request thread and timer screens.
@Composable
internal fun AnimatedContentScope.compassArticleDestination(
    model: MainViewModel,
    navController: NavHostController,
    userPrefs: State<com.example.data.local.UserPrefsState>,
    entry: NavBackStackEntry
) {
    // toRoute rebuilds the typed route from the entry's arguments, which supplies the id of the
    // article to show.
    val route: CompassArticleRoute = entry.toRoute<CompassArticleRoute>()
    val items = model.catalogRepo.compassArticles
    val prefs by userPrefs
    // Opening a linked article pushes a new route without popping, so each article opened from
    // another stacks on the back stack and Back returns to the previous one.
    CompassArticleScreen(
        articleId = route.articleId,
        articles = items,
        savedIds = prefs.savedCompassIds,
        onToggleSave = { model.toggleSavedCompass(it) },
        onOpenArticle = { navController.navigate(CompassArticleRoute(it)) }
    )
}

@Composable
internal fun AnimatedContentScope.requestsDestination(
    model: MainViewModel,
    navController: NavHostController,
    requests: State<List<com.example.data.local.MaterialRequestEntity>>,
    entry: NavBackStackEntry
) {
    val items by requests
    // The create callback forwards the text, course and subject unchanged, and opening a request
    // navigates to its thread by id.
    RequestsScreen(
        items = items,
        onCreate = { text, course, subj -> model.addRequest(text, course, subj) },
        onToggleUpvote = { model.toggleUpvote(it) },
        onToggleFulfilled = { model.toggleFulfilled(it) },
        onDelete = { model.deleteRequest(it) },
        onOpen = { navController.navigate(RequestThreadRoute(it)) }
    )
}

@Composable
internal fun AnimatedContentScope.requestThreadDestination(
    model: MainViewModel,
    requests: State<List<com.example.data.local.MaterialRequestEntity>>,
    entry: NavBackStackEntry
) {
    val route: RequestThreadRoute = entry.toRoute<RequestThreadRoute>()
    // If no request in the current list has this id, request is null and the screen receives null.
    val request = requests.value.find { it.id == route.requestId }
    // The send callback uses the same route id, so new replies go to the thread whose replies are
    // observed.
    val replies = model.observeRequestReplies(route.requestId)
    RequestThreadScreen(
        request = request,
        repliesFlow = replies,
        onSendReply = { model.addRequestReply(route.requestId, it) },
        onDeleteReply = { model.deleteRequestReply(it) }
    )
}

@Composable
internal fun AnimatedContentScope.timerDestination(
    timerModel: TimerViewModel,
    model: MainViewModel,
    userPrefs: State<com.example.data.local.UserPrefsState>,
    examCountdowns: State<List<com.example.data.local.ExamCountdownEntity>>,
    entry: NavBackStackEntry,
) {
    val prefs by userPrefs
    val exams by examCountdowns
    // The timer state comes from timerModel, while adding and deleting exams goes through addExam
    // and deleteExam with the main model.
    TimerScreen(
        model = timerModel,
        userPrefs = prefs,
        examCountdowns = exams,
        onAddExam = { subject, date -> addExam(model, subject, date) },
        onDeleteExam = { deleteExam(model, it) }
    )
}
