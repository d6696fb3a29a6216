/*
 * Builds the app's outer screen. It reads the theme palette, the strings and the context, creates
 * the navigation controller, and turns each of MainViewModel's flows into Compose State. The
 * current back stack destination decides whether a primary tab is showing and which top-bar title
 * to use. MainShellScaffold receives all of this together with the State objects and a
 * TimerViewModel. When the view model's showUpdatesSheet flag is true, a modal bottom sheet
 * listing news is drawn over the shell.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Report
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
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
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.StringProvider
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import com.example.ui.theme.UnecPalette
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.NewsUiState
import com.example.ui.viewmodel.TimerViewModel

/**
 * The opt-in is required because Material3 marks ModalBottomSheet, used below for the updates
 * sheet, as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainShell(factory: ViewModelProvider.Factory, mainViewModel: MainViewModel) {

    val palette = LocalUnecPalette.current
    // The provider is captured here so it can be handed to NotificationsSheet, which takes it as a
    // parameter.
    val stringProvider = LocalStrings.current
    val context = androidx.compose.ui.platform.LocalContext.current
    // rememberNavController keeps the same controller across recompositions. The scaffold gets it
    // as nav, and its back stack drives the title and the tab flag below.
    val navController = rememberNavController()

    // The destinations take the State objects and read them themselves.
    val prefsState = mainViewModel.prefsState.collectAsState()
    val newsState = mainViewModel.newsState.collectAsState()
    // Unlike the State objects handed down, this flag is unwrapped with by and read directly in
    // MainShell. Any change to it therefore recomposes this function, which adds or removes the
    // sheet.
    val showUpdatesSheet by mainViewModel.showUpdatesSheet.collectAsState()
    val gpaSubjects = mainViewModel.gpaSubjects.collectAsState()
    val gpaHistory = mainViewModel.gpaHistory.collectAsState()
    val exams = mainViewModel.exams.collectAsState()
    val recentQuizResults = mainViewModel.recentQuizResults.collectAsState()
    val materialRequests = mainViewModel.materialRequests.collectAsState()
    val ratingsMap = mainViewModel.ratingsMap.collectAsState()

    // viewModel is scoped to the nearest ViewModelStoreOwner, so recompositions reuse the same
    // instance. The supplied factory must know how to build TimerViewModel.
    val timerViewModel: TimerViewModel = viewModel(factory = factory)

    // Observing the entry as State recomposes MainShell on every navigation, which is what
    // re-evaluates isPrimaryTab and topBarTitle.
    val currentBackStack by navController.currentBackStackEntryAsState()
    // This is null while the back stack has no entry. In that case isPrimaryTab is true and the
    // title falls through to appName.
    val currentDestination = currentBackStack?.destination

    // Determine primary tab vs secondary (sub-screen); no destination yet counts as primary
    val isPrimaryTab = currentDestination == null ||
            currentDestination.hasRoute<HomeRoute>() ||
            currentDestination.hasRoute<MaterialsRoute>() ||
            currentDestination.hasRoute<FunctionsRoute>() ||
            currentDestination.hasRoute<MoreRoute>()

    // The branches are tested top to bottom and the first match wins. Each pair of routes in one
    // branch shares a title: a RequestThreadRoute shows navRequests, the same as the RequestsRoute
    // list. Unepoly is a fixed literal rather than a string key, so it is the same in every
    // language. A route not listed here gets appName, just like Home.
    val topBarTitle = when {
        currentDestination?.hasRoute<HomeRoute>() == true -> s("appName")
        currentDestination?.hasRoute<FunctionsRoute>() == true -> s("navFunctions")
        currentDestination?.hasRoute<GamesRoute>() == true -> s("navGames")
        currentDestination?.hasRoute<UnepolyRoute>() == true -> "Unepoly"
        currentDestination?.hasRoute<MaterialsRoute>() == true -> s("coursesTitle")
        currentDestination?.hasRoute<SubjectDetailRoute>() == true -> s("subjectInfo")
        currentDestination?.hasRoute<MaterialDetailRoute>() == true -> s("mdShortInfo")
        currentDestination?.hasRoute<TestsRoute>() == true -> s("navTests")
        currentDestination?.hasRoute<GpaRoute>() == true -> s("navGpa")
        currentDestination?.hasRoute<CurriculumRoute>() == true -> s("navPlan")
        currentDestination?.hasRoute<CompassRoute>() == true || currentDestination?.hasRoute<CompassArticleRoute>() == true -> s("navCompass")
        currentDestination?.hasRoute<RequestsRoute>() == true || currentDestination?.hasRoute<RequestThreadRoute>() == true -> s("navRequests")
        currentDestination?.hasRoute<TimerRoute>() == true -> s("navTimer")
        currentDestination?.hasRoute<DashboardRoute>() == true -> s("navDashboard")
        currentDestination?.hasRoute<SupportRoute>() == true -> s("navSupport")
        currentDestination?.hasRoute<MoreRoute>() == true -> s("moreTitle")
        else -> s("appName")
    }

    // Primary navigation items
    val navItems = listOf(
        PrimaryNavItem("nav_home", "navHome", Icons.Rounded.Home, HomeRoute),
        PrimaryNavItem("nav_functions", "navFunctions", Icons.Rounded.Apps, FunctionsRoute),
        PrimaryNavItem("nav_courses", "navCourses", Icons.Rounded.MenuBook, MaterialsRoute()),
        PrimaryNavItem("nav_more", "navMore", Icons.Rounded.MoreHoriz, MoreRoute),
    )

    // True when a Telegram post newer than the last seen one exists
    val hasNewTgPosts = newsState.value.posts.any { it.id > prefsState.value.seenTgMaxId }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // hasUnread is true when any post id exceeds seenTgMaxId. For example, posts with ids 10
        // and 12 against seenTgMaxId 11 give true, while ids 10 and 11 give false. It is computed
        // from the .value of both States, so MainShell itself recomposes when news or prefs
        // change.
        MainShellScaffold(
            palette = palette,
            title = topBarTitle,
            isTopLevel = isPrimaryTab,
            nav = navController,
            hasUnread = hasNewTgPosts,
            vm = mainViewModel,
            primaryNav = navItems,
            dest = currentDestination,
            newsState = newsState,
            prefsState = prefsState,
            ratingsMap = ratingsMap,
            gpaSubjects = gpaSubjects,
            gpaHistory = gpaHistory,
            materialRequests = materialRequests,
            timerViewModel = timerViewModel,
            exams = exams,
            recentQuizResults = recentQuizResults
        )
    }

    // Telegram updates bottom-sheet
    if (showUpdatesSheet) {
        // remember keyed on mainViewModel gives ModalBottomSheet the same dismiss lambda on every
        // recomposition. A new lambda is built only if a different view model is passed in.
        val onDismiss = androidx.compose.runtime.remember(mainViewModel) { { closeUpdatesSheet(mainViewModel) } }
        // The sheet closes only through the view model: dismissing calls closeUpdatesSheet, which
        // is expected to turn showUpdatesSheet false.
        ModalBottomSheet(onDismissRequest = onDismiss, containerColor = palette.surface) {
            // The news is passed as the current newsState.value snapshot. Because the read happens
            // inside MainShell's composition, the sheet content updates while it is open. Context
            // and provider come from the locals captured at the top.
            NotificationsSheet(
                palette = palette,
                context = context,
                news = newsState.value,
                provider = stringProvider
            )
        }
    }
}
