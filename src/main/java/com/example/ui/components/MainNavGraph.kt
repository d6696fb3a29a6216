/*
 * Wires the main shell's typed routes into a Navigation Compose graph as an extension on
 * NavGraphBuilder, so it runs inside a NavHost builder. The shared inputs are the main view model,
 * the NavHostController and State holders for news, preferences, ratings, GPA, requests, exams and
 * quiz results. They come in once and are handed to per-destination helpers, and each helper gets
 * only the inputs it needs. Routes are matched by type, and each back-stack entry carries that
 * route's arguments.
 */
package com.example.ui.components

import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.example.ui.navigation.CompassArticleRoute
import com.example.ui.navigation.CompassRoute
import com.example.ui.navigation.CurriculumRoute
import com.example.ui.navigation.DashboardRoute
import com.example.ui.navigation.FunctionsRoute
import com.example.ui.navigation.GamesRoute
import com.example.ui.navigation.GpaRoute
import com.example.ui.navigation.HomeRoute
import com.example.ui.navigation.MaterialDetailRoute
import com.example.ui.navigation.MaterialsRoute
import com.example.ui.navigation.MoreRoute
import com.example.ui.navigation.RequestThreadRoute
import com.example.ui.navigation.RequestsRoute
import com.example.ui.navigation.SubjectDetailRoute
import com.example.ui.navigation.SupportRoute
import com.example.ui.navigation.TestsRoute
import com.example.ui.navigation.TimerRoute
import com.example.ui.navigation.UnepolyRoute
import com.example.data.local.ExamCountdownEntity
import com.example.data.local.GpaSnapshotEntity
import com.example.data.local.GpaSubjectEntity
import com.example.data.local.MaterialRequestEntity
import com.example.data.local.QuizResultEntity
import com.example.data.local.UserPrefsState
import com.example.ui.screens.SupportScreen
import com.example.ui.screens.TestsScreen
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.NewsUiState
import com.example.ui.viewmodel.TimerViewModel

// Registers each route's destination of the main shell with its screen content.
internal fun NavGraphBuilder.buildMainNavGraph(
    model: MainViewModel,
    controller: NavHostController,
    newsState: State<NewsUiState>,
    prefsState: State<UserPrefsState>,
    ratingsMap: State<Map<String, Int>>,
    gpaSubjects: State<List<GpaSubjectEntity>>,
    gpaHistory: State<List<GpaSnapshotEntity>>,
    materialRequests: State<List<MaterialRequestEntity>>,
    timerViewModel: TimerViewModel,
    exams: State<List<ExamCountdownEntity>>,
    recentQuizResults: State<List<QuizResultEntity>>,
) {
    // Each destination reads .value inside its own lambda, so only the visible screen recomposes
    // when that State changes.
    composable<HomeRoute> { backStackEntry ->
        homeDestination(model, controller, newsState, backStackEntry)
    }

    // The back-stack entry goes through undecoded, so reading this route's arguments is left to
    // the helper rather than done here with toRoute.
    composable<MaterialsRoute> { backStackEntry ->
        materialsDestination(model, controller, prefsState, backStackEntry)
    }

    // SubjectDetailRoute and MaterialDetailRoute.
    subjectAndMaterialDestinations(model, controller, prefsState, ratingsMap)

    // The initial subject comes from the route and is empty when Tests is opened without a subject.
    composable<TestsRoute> { backStackEntry ->
        val route: TestsRoute = backStackEntry.toRoute()

        TestsScreen(initialSubject = route.initialSubject)
    }

    // gpaContent is called once, while the graph is built, and returns the content lambda. State
    // holders are passed instead of their values, so that lambda can still read the current lists
    // whenever the destination recomposes.
    composable<GpaRoute>(content = gpaContent(model, gpaSubjects, gpaHistory))

    composable<CurriculumRoute>(content = curriculumContent(model, controller, prefsState))

    composable<CompassRoute>(content = compassContent(model, controller, prefsState))

    composable<CompassArticleRoute> { backStackEntry ->
        compassArticleDestination(model, controller, prefsState, backStackEntry)
    }

    composable<RequestsRoute> { backStackEntry ->
        requestsDestination(model, controller, materialRequests, backStackEntry)
    }

    // It shares the materialRequests holder with the list destination above but, unlike that one,
    // is given no controller.
    composable<RequestThreadRoute> { backStackEntry ->
        requestThreadDestination(model, materialRequests, backStackEntry)
    }

    // This is the only destination given TimerViewModel, alongside the main model, the preferences
    // and the exam countdown list.
    composable<TimerRoute> { backStackEntry ->
        timerDestination(timerViewModel, model, prefsState, exams, backStackEntry)
    }

    composable<DashboardRoute> { backStackEntry ->
        dashboardDestination(model, prefsState, recentQuizResults, backStackEntry)
    }

    // SupportScreen takes no arguments here, so this route ignores both its back-stack entry and
    // all shared state.
    composable<SupportRoute> {
        SupportScreen()
    }

    // Functions, Games and Unepoly each receive only the controller and their own entry, with no
    // view model or State holder.
    composable<FunctionsRoute> { backStackEntry ->
        functionsDestination(controller, backStackEntry)
    }

    composable<GamesRoute> { backStackEntry ->
        gamesDestination(controller, backStackEntry)
    }

    composable<UnepolyRoute> { backStackEntry ->
        unepolyDestination(controller, backStackEntry)
    }

    composable<MoreRoute> { backStackEntry ->
        moreDestination(model, controller, prefsState, backStackEntry)
    }
}
