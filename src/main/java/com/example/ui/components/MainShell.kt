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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainShell(factory: ViewModelProvider.Factory, mainViewModel: MainViewModel) {

    val palette = LocalUnecPalette.current
    val stringProvider = LocalStrings.current
    val context = androidx.compose.ui.platform.LocalContext.current
    // The controller is remembered, so it survives recomposition and keeps its back stack.
    val navController = rememberNavController()

    val prefsState by mainViewModel.prefsState.collectAsState()
    val newsState by mainViewModel.newsState.collectAsState()
    val showUpdatesSheet by mainViewModel.showUpdatesSheet.collectAsState()
    val gpaSubjects by mainViewModel.gpaSubjects.collectAsState()
    val gpaHistory by mainViewModel.gpaHistory.collectAsState()
    val exams by mainViewModel.exams.collectAsState()
    val recentQuizResults by mainViewModel.recentQuizResults.collectAsState()
    val materialRequests by mainViewModel.materialRequests.collectAsState()
    val ratingsMap by mainViewModel.ratingsMap.collectAsState()

    // Created from the shell's composition rather than inside a destination, so one TimerViewModel
    // instance is shared across route changes. It is resolved through the given factory.
    val timerViewModel: TimerViewModel = viewModel(factory = factory)

    // Observing the back stack as state makes the title, the primary-tab check and the nav
    // selection recompute on every navigation.
    val currentBackStack by navController.currentBackStackEntryAsState()
    val currentDestination = currentBackStack?.destination

    // Determine primary tab vs secondary (sub-screen); no destination yet counts as primary
    val isPrimaryTab = currentDestination == null ||
            currentDestination.hasRoute<HomeRoute>() ||
            currentDestination.hasRoute<MaterialsRoute>() ||
            currentDestination.hasRoute<FunctionsRoute>() ||
            currentDestination.hasRoute<MoreRoute>()

    // The first matching branch wins, so the order only matters if a destination matched two
    // routes. A null destination, before the graph is set, falls through to the app name. Compass
    // articles and request threads reuse their parent screen's title.
    val topBarTitle = when {
        currentDestination?.hasRoute<HomeRoute>() == true -> s("appName")
        currentDestination?.hasRoute<FunctionsRoute>() == true -> s("navFunctions")
        currentDestination?.hasRoute<GamesRoute>() == true -> s("navGames")
        // This title is a fixed literal, not looked up through s(), so it is the same in every
        // language.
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
    val hasNewTgPosts = newsState.posts.any { it.id > prefsState.seenTgMaxId }

    // BoxWithConstraints exposes maxWidth to the content so the shell layout can adapt to the
    // available width.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        mainShellContent(
            palette = palette,
            topBarTitle = topBarTitle,
            isPrimaryTab = isPrimaryTab,
            navController = navController,
            hasNewTgPosts = hasNewTgPosts,
            mainViewModel = mainViewModel,
            navItems = navItems,
            currentDestination = currentDestination,
            newsState = newsState,
            prefsState = prefsState,
            ratingsMap = ratingsMap,
            gpaSubjects = gpaSubjects,
            gpaHistory = gpaHistory,
            materialRequests = materialRequests,
            timerViewModel = timerViewModel,
            exams = exams,
            recentQuizResults = recentQuizResults
            ,
            maxWidth = maxWidth
        )
    }

    // Telegram updates bottom-sheet
    if (showUpdatesSheet) {
        // Keyed on the view model so the dismiss lambda stays the same object across
        // recompositions. It is rebuilt only if a different view model is passed in.
        val onDismiss = androidx.compose.runtime.remember(mainViewModel) { { mainViewModel.onDismissUpdates() } }
        // The sheet closes only through the view model: dismissing calls onDismissUpdates, which
        // is expected to turn showUpdatesSheet false.
        ModalBottomSheet(onDismissRequest = onDismiss, containerColor = palette.surface) {
            updatesSheetContent(
                palette = palette,
                context = context,
                newsState = newsState,
                stringProvider = stringProvider
            )
        }
    }
}

@Composable
private fun updatesSheetContent(
    palette: UnecPalette,
    context: android.content.Context,
    newsState: NewsUiState,
    stringProvider: StringProvider
) {
    // Dates, category labels and the "from" hint use the theme's secondary colour. Summaries and
    // icons use onSurface.
    val hint = androidx.compose.material3.MaterialTheme.colorScheme.secondary
    val secondaryText = androidx.compose.material3.MaterialTheme.colorScheme.onSurface
    Column(
        modifier = Modifier.navigationBarsPadding().padding(bottom = 16.dp),
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Rounded.Notifications, null, tint = palette.primary, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                s("updatesSheetTitle"),
                style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
                color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // The clip uses the same 10dp radius as the surface shape, so any press effect drawn
            // by pressClickable stays inside the rounded corners.
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = Color.White.copy(alpha = 0.06f),
                modifier = Modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).pressClickable {
                    // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. If no
                    // installed app can handle the link, startActivity throws and the tap silently
                    // does nothing.
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("https://t.me/example_updates")).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    try { context.startActivity(intent) } catch (_: Exception) {}
                }
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Rounded.OpenInNew, null, tint = secondaryText, modifier = Modifier.size(14.dp))
                }
            }
            Spacer(Modifier.width(6.dp))
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = Color.White.copy(alpha = 0.06f),
                modifier = Modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).pressClickable {
                    // ACTION_SENDTO with a mailto URI reaches only email apps. Without one, the
                    // exception is swallowed and the tap has no effect.
                    val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO,
                        android.net.Uri.parse("mailto:support@app.example")).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    try { context.startActivity(intent) } catch (_: Exception) {}
                }
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Rounded.Report, null, tint = secondaryText, modifier = Modifier.size(14.dp))
                }
            }
        }
        // The hint is shown even when the list below is empty.
        Text(s("allUpdatesFrom"), fontSize = 12.sp, color = hint, modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))

        val posts = newsState.posts
        // With no posts, a placeholder is shown instead of an empty list.
        if (posts.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(
                    stringProvider["noUpdates"],
                    color = hint
                )
            }
        } else {
            // The list height is capped at 500dp, so longer feeds scroll inside the sheet instead
            // of growing it.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 500.dp),
                
                contentPadding = PaddingValues(12.dp)
            ) {
                // Keys come from post ids, so they must be unique within the list; LazyColumn
                // throws on duplicate keys. They also keep each card's state with its post when
                // the list changes.
                items(posts, key = { it.id }) { post ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.04f)),
                        border = BorderStroke(1.dp, palette.border)
                    ) {
                        Column(Modifier.padding(14.dp)) {
                            // Category + date
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    // RoundedCornerShape(50) is 50 percent of the size, which
                                    // turns the 8dp box into a circle.
                                    Box(Modifier.size(8.dp).clip(RoundedCornerShape(50)).background(palette.primary))
                                    Text(
                                        post.categoryLabel(),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                        color = hint
                                    )
                                }
                                Text(
                                    post.date,
                                    fontSize = 11.sp,
                                    color = hint
                                )
                            }
                            Spacer(Modifier.height(10.dp))
                            // Title
                            Text(
                                post.title,
                                style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
                                color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.Bold
                            )
                            // Summary: first 3 non-blank lines of messageText, without the title and hashtag lines
                            val summary = post.messageText
                                .split('\n')
                                .filter { it.isNotBlank() && it != post.title && !it.trimStart().startsWith("#") }
                                .take(3)
                                .joinToString("\n")
                            // Example: messageText "T\n\n#news\nA\nB\nC\nD" with title "T" gives
                            // "A\nB\nC". The title is dropped only on an exact line match. When
                            // every line is blank, the title or a hashtag, nothing is shown and
                            // the spacer is skipped.
                            if (summary.isNotBlank()) {
                                Spacer(Modifier.height(8.dp))
                                // The summary has at most three lines, but long lines wrap.
                                // maxLines = 4 with an ellipsis caps the wrapped height.
                                Text(summary, fontSize = 11.5.sp, color = secondaryText, lineHeight = 18.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                }
            }
        }
    }
}
