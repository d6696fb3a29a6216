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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.hasRoute
import com.example.ui.navigation.DashboardRoute
import com.example.ui.navigation.FunctionsRoute
import com.example.ui.navigation.HomeRoute
import com.example.ui.navigation.MaterialsRoute
import com.example.ui.navigation.MoreRoute
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.TimerViewModel

// Top-level tabs pop back to Home and save/restore each tab's state.
private fun NavHostController.navigateTopTab(route: Any) {
    navigate(route) {
        // Popping to Home keeps tabs from stacking on one another; saveState keeps the popped
        // tab's back stack so restoreState can bring it back on return.
        popUpTo(HomeRoute) { saveState = true }
        // Tapping the tab already on top does not push a second copy of it.
        launchSingleTop = true
        restoreState = true
    }
}

@Composable
private fun BoxWithConstraintsScope.MainShellScaffold(
    palette: UnecPalette,
    title: String,
    isTopLevel: Boolean,
    nav: NavHostController,
    showNav: Boolean,
    vm: MainViewModel,
    primaryNav: List<PrimaryNavItem>,
    dest: NavDestination?,
    showFunFacts: State<Boolean>,
    showWeather: State<Boolean>,
    showQuote: State<Boolean>,
    showCountdown: State<Boolean>,
    nextExtra: State<NextEvent>,
    showTimerBubble: State<Boolean>,
    timerVmForShell: TimerViewModel,
    showWeird: State<Boolean>,
    poundTapCount: State<Int>
) {
    // At 600.dp or wider the bottom bar is never shown; the same flag goes to the content.
    val isWide = maxWidth >= 600.dp
    // safeDrawing puts system bar and cutout space into innerPadding, which is handed to the
    // content.
    Scaffold(
        containerColor = palette.bg,
        contentWindowInsets = WindowInsets.safeDrawing,
        topBar = {
            UnecTopBar(
                title = title,
                canGoBack = !isTopLevel,
                onBack = { nav.popBackStack() },
                showNotifications = showNav,
                onNotify = { vm.openUpdatesSheet() },
                onToggleTheme = { vm.toggleQuickLightDark() },
                onToggleLang = { vm.toggleLang() },
                onBrand = {
                    nav.navigate(DashboardRoute) {
                        // Only launchSingleTop is set, with no popUpTo, so Dashboard is pushed
                        // onto the current stack, and repeat taps while on it add no copies.
                        launchSingleTop = true
                    }
                },
            )
        },
        bottomBar = {
            // The bottom bar is only used on narrow screens at top-level destinations.
            if (!isWide && isTopLevel) {
                NavigationBar(containerColor = palette.bgAlt) {
                    // A tab is selected only when the current destination has exactly its route
                    // class. A null destination or a route outside these four selects nothing.
                    primaryNav.forEach { item ->
                        val selected = when (item.route) {
                            is HomeRoute -> dest != null && dest.hasRoute(HomeRoute::class)
                            is MaterialsRoute -> dest != null && dest.hasRoute(MaterialsRoute::class)
                            is FunctionsRoute -> dest != null && dest.hasRoute(FunctionsRoute::class)
                            is MoreRoute -> dest != null && dest.hasRoute(MoreRoute::class)
                            else -> false
                        }
                        // The icon description uses the same localized label as the visible text.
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
        MainShellScaffoldContent(
            isWide = isWide,
            isTopLevel = isTopLevel,
            palette = palette,
            primaryNav = primaryNav,
            dest = dest,
            nav = nav,
            vm = vm,
            showFunFacts = showFunFacts,
            showWeather = showWeather,
            showQuote = showQuote,
            showCountdown = showCountdown,
            nextExtra = nextExtra,
            showTimerBubble = showTimerBubble,
            timerVmForShell = timerVmForShell,
            showWeird = showWeird,
            poundTapCount = poundTapCount,
            innerPadding = innerPadding,
        )
    }
}
