/*
 * Builds the main screen's inner layout: an optional navigation rail on the left and the app's
 * navigation host filling the rest of the width. The rail's items come from the navItems passed
 * in. An item shows as selected when the current destination matches that item's route type.
 * Tapping an item hands its route to navigateTopTab on the shared NavHostController. That same
 * controller drives the NavHost, so rail taps and graph destinations stay in step.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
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

// Body of the main shell's content slot: lays out the navigation rail (when shown) beside
// the nav host and wires the rail items to top-level tab navigation.
@Composable
internal fun MainShellContent(
    showRail: Boolean,
    isWide: Boolean,
    palette: UnecPalette,
    navItems: List<PrimaryNavItem>,
    destination: NavDestination?,
    navController: NavHostController,
    mainViewModel: MainViewModel,
    newsState: State<NewsUiState>,
    prefsState: State<UserPrefsState>,
    ratingsMap: State<Map<String, Int>>,
    gpaSubjects: State<List<GpaSubjectEntity>>,
    gpaHistory: State<List<GpaSnapshotEntity>>,
    materialRequests: State<List<MaterialRequestEntity>>,
    timerViewModel: TimerViewModel,
    exams: State<List<ExamCountdownEntity>>,
    recentQuizResults: State<List<QuizResultEntity>>,
    innerPadding: PaddingValues,
) {
    // innerPadding is applied once to the whole row, so the rail and the nav host are both inset
    // by the same amount.
    Row(Modifier.fillMaxSize().padding(innerPadding)) {
        // The rail appears only when both flags are true; if either is false, the row holds just
        // the host box.
        if (showRail && isWide) {
            NavigationRail(
                containerColor = palette.bgAlt,
            ) {
                // Selection uses the destination's own route type, so a null destination leaves
                // every item unselected. A route outside the four listed types is never selected,
                // even while it is shown.
                navItems.forEach { item ->
                    val selected = when (item.route) {
                        is HomeRoute -> destination?.hasRoute<HomeRoute>() == true
                        is MaterialsRoute -> destination?.hasRoute<MaterialsRoute>() == true
                        is FunctionsRoute -> destination?.hasRoute<FunctionsRoute>() == true
                        is MoreRoute -> destination?.hasRoute<MoreRoute>() == true
                        else -> false
                    }
                    // The same localized label string serves as both the icon's content
                    // description and the visible text. The tag lets tests find each item.
                    NavigationRailItem(
                        selected = selected,
                        onClick = { navController.navigateTopTab(item.route) },
                        icon = {
                            Icon(
                                imageVector = item.icon,
                                contentDescription = s(item.labelKey),
                            )
                        },
                        label = {
                            Text(
                                text = s(item.labelKey),
                            )
                        },
                        modifier = Modifier.testTag(item.tag),
                    )
                }
            }
        }
        // weight(1f) gives the box all width left after the rail, or the full row when the rail is
        // hidden.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The host starts at HomeRoute, which matches the rail's first selection case.
            NavHost(
                navController = navController,
                startDestination = HomeRoute,
            ) {
                // The State holders are passed on without reading their values here, so a change
                // in them does not by itself recompose this body.
                buildMainNavGraph(
                    mainViewModel,
                    navController,
                    newsState,
                    prefsState,
                    ratingsMap,
                    gpaSubjects,
                    gpaHistory,
                    materialRequests,
                    timerViewModel,
                    exams,
                    recentQuizResults,
                )
            }
        }
    }
}
