/*
 * Lays out the app's main shell as a Material 3 Scaffold that has a top bar, an optional bottom
 * navigation bar and a body handed to MainShellContent. The available width from
 * BoxWithConstraintsScope and the isTopLevel flag decide which pieces of navigation chrome appear.
 * Top bar actions are forwarded to MainViewModel or the NavHostController. Tab taps go through
 * navigateTopTab. The State holders are passed to MainShellContent without being read here.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavDestination.Companion.hasRoute
import com.example.ui.navigation.DashboardRoute
import com.example.ui.navigation.FunctionsRoute
import com.example.ui.navigation.HomeRoute
import com.example.ui.navigation.MaterialsRoute
import com.example.ui.navigation.MoreRoute
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette
import com.example.data.local.ExamCountdownEntity
import com.example.data.local.GpaSnapshotEntity
import com.example.data.local.GpaSubjectEntity
import com.example.data.local.MaterialRequestEntity
import com.example.data.local.QuizResultEntity
import com.example.data.local.UserPrefsState
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.NewsUiState
import com.example.ui.viewmodel.TimerViewModel

/** A primary tab: its test tag, its label's string key, its icon and its route. */
data class PrimaryNavItem(val tag: String, val labelKey: String, val icon: ImageVector, val route: Any)

// Top-level tabs pop back to Home and save/restore each tab's state.
internal fun NavHostController.navigateTopTab(route: Any) {
    /**
     * The options in this lambda apply to this single navigate call only.
     */
    navigate(route) {
        // HomeRoute itself stays on the stack because popUpTo is not inclusive by default, so Back
        // from any tab lands on Home.
        popUpTo(HomeRoute) { saveState = true }
        // Tapping the tab that is already showing does not push a second copy of it.
        launchSingleTop = true
        // Brings back the state that saveState stored when this route was last popped, so a tab
        // reopens where it was left.
        restoreState = true
    }
}

/**
 * The receiver scope supplies maxWidth, so this must be called inside a BoxWithConstraints.
 */
@Composable
internal fun BoxWithConstraintsScope.MainShellScaffold(
    palette: UnecPalette,
    title: String,
    isTopLevel: Boolean,
    nav: NavHostController,
    hasUnread: Boolean,
    vm: MainViewModel,
    primaryNav: List<PrimaryNavItem>,
    dest: NavDestination?,
    newsState: State<NewsUiState>,
    prefsState: State<UserPrefsState>,
    ratingsMap: State<Map<String, Int>>,
    gpaSubjects: State<List<GpaSubjectEntity>>,
    gpaHistory: State<List<GpaSnapshotEntity>>,
    materialRequests: State<List<MaterialRequestEntity>>,
    timerViewModel: TimerViewModel,
    exams: State<List<ExamCountdownEntity>>,
    recentQuizResults: State<List<QuizResultEntity>>
) {
    // For example, a 412dp-wide phone is narrow and can get the bottom bar, while an 840dp-wide
    // window is wide and never shows it. isWide is also forwarded to MainShellContent.
    val isWide = maxWidth >= 600.dp
    // With safeDrawing insets, innerPadding covers the system bars and cutouts as well as the top
    // and bottom bars.
    Scaffold(
        containerColor = palette.bg,
        contentWindowInsets = WindowInsets.safeDrawing,
        topBar = {
            UnecTopBar(
                title = title,
                showBack = !isTopLevel,
                onBack = { nav.popBackStack() },
                hasUnread = hasUnread,
                onUpdates = { vm.openUpdatesSheet() },
                onThemeToggle = { vm.toggleQuickLightDark() },
                onLangToggle = { vm.toggleLang() },
                onProfile = {
                    nav.navigate(DashboardRoute) {
                        // No popUpTo is set, so Dashboard is pushed over the current screen and
                        // Back returns to it. Repeated taps on the profile action while on
                        // Dashboard do not stack copies.
                        launchSingleTop = true
                    }
                },
            )
        },
        bottomBar = {
            // The bottom bar is only used on narrow screens at top-level destinations.
            if (!isWide && isTopLevel) {
                NavigationBar(containerColor = palette.bgAlt) {
                    // Tabs appear in list order. A tab is selected when the current destination's
                    // route class matches the class of the item's route. A null destination, or a
                    // route type outside the four listed, leaves the tab unselected.
                    primaryNav.forEach { item ->
                        val selected = when (item.route) {
                            is HomeRoute -> dest != null && dest.hasRoute(HomeRoute::class)
                            is MaterialsRoute -> dest != null && dest.hasRoute(MaterialsRoute::class)
                            is FunctionsRoute -> dest != null && dest.hasRoute(FunctionsRoute::class)
                            is MoreRoute -> dest != null && dest.hasRoute(MoreRoute::class)
                            else -> false
                        }
                        // Clicks navigate even when the tab is already selected. The label string
                        // doubles as the icon's contentDescription, and item.tag gives tests a
                        // handle on each item.
                        NavigationBarItem(
                            selected = selected,
                            onClick = { nav.navigateTopTab(item.route) },
                            icon = {
                                Icon(item.icon, contentDescription = s(item.labelKey))
                            },
                            label = {
                                Text(
                                    text = s(item.labelKey),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            },
                            modifier = Modifier.testTag(item.tag),
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        MainShellContent(
            isWide = isWide,
            showRail = isTopLevel,
            palette = palette,
            navItems = primaryNav,
            destination = dest,
            navController = nav,
            mainViewModel = vm,
            newsState = newsState,
            prefsState = prefsState,
            ratingsMap = ratingsMap,
            gpaSubjects = gpaSubjects,
            gpaHistory = gpaHistory,
            materialRequests = materialRequests,
            timerViewModel = timerViewModel,
            exams = exams,
            recentQuizResults = recentQuizResults,
            innerPadding = innerPadding,
        )
    }
}
