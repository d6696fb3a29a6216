/*
 * Builds two scrollable menu screens. One kind of row calls onNavigate with a route, and the other
 * opens a path of the campus website in the browser. DirectoryList centers a width-capped lazy
 * column. The heading, entry and websiteEntry helpers each add one keyed item to that column. Each
 * item's key is also its string-resource key and, for rows, its test tag.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Calculate
import androidx.compose.material.icons.rounded.Casino
import androidx.compose.material.icons.rounded.EventNote
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material.icons.rounded.Wallet
import androidx.compose.material.icons.rounded.Work
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.IntentHelpers
import com.example.ui.navigation.CompassRoute
import com.example.ui.navigation.CurriculumRoute
import com.example.ui.navigation.GamesRoute
import com.example.ui.navigation.GpaRoute
import com.example.ui.navigation.RequestsRoute
import com.example.ui.navigation.TestsRoute
import com.example.ui.navigation.TimerRoute
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

@Composable
fun FunctionsScreen(onNavigate: (Any) -> Unit) {
    // Rows appear in the order of these calls, and each heading only visually groups the rows
    // after it.
    DirectoryList {
        heading("functionsStudy")
        // TestsRoute is constructed anew on each click, while every other route here is passed as
        // it stands.
        entry("navTests", Icons.Rounded.Quiz) { onNavigate(TestsRoute()) }
        entry("navGpa", Icons.Rounded.Calculate) { onNavigate(GpaRoute) }
        entry("navPlan", Icons.Rounded.EventNote) { onNavigate(CurriculumRoute) }
        entry("navCompass", Icons.Rounded.Explore) { onNavigate(CompassRoute) }
        entry("navRequests", Icons.Rounded.Forum) { onNavigate(RequestsRoute) }
        entry("navTimer", Icons.Rounded.Timer) { onNavigate(TimerRoute) }
        heading("functionsCampus")
        entry("navGames", Icons.Rounded.SportsEsports) { onNavigate(GamesRoute) }
        // Website rows take a path instead of a route and never call onNavigate.
        websiteEntry("navStudentPlus", Icons.Rounded.Wallet, "/#/student-plus")
        websiteEntry("navCareer", Icons.Rounded.Work, "/#/career")
        websiteEntry("navOnlineDashboard", Icons.Rounded.Person, "/#/dashboard")
    }
}

@Composable
fun GamesScreen(onOpenUnepoly: () -> Unit) {
    DirectoryList {
        // This row's title is a fixed literal and is not looked up through s, unlike the other
        // rows.
        item("unepoly") {
            MoreRowItem(Icons.Rounded.Casino, "Unepoly", onOpenUnepoly, "unepoly", s("unepolyOffline"))
        }
        websiteEntry("gamesRingEscape", Icons.Rounded.SportsEsports, "/#/games/ring-escape")
        websiteEntry("gamesTowerDescent", Icons.Rounded.SportsEsports, "/#/games/tower-descent")
        // The path is appended exactly as given, so this one opens without the "/#" prefix that
        // the other game paths carry.
        websiteEntry("gamesSemesterDefense", Icons.Rounded.SportsEsports, "/games/semester-defense/")
        websiteEntry("gamesArena", Icons.Rounded.SportsEsports, "/#/games/records")
    }
}

@Composable
internal fun DirectoryList(content: LazyListScope.() -> Unit) {
    // On screens wider than 820dp, the column keeps that width and sits centered at the top. On
    // narrower screens it takes the full width.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The 16dp padding surrounds the whole list, and the 10dp spacing also applies between
        // headings and rows.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 820.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/**
 * The key is both the lazy item key and the text key, so a heading key must not repeat any other
 * key in the same list.
 */
private fun LazyListScope.heading(key: String) {
    item(key) {
        Text(
            text = s(key),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = LocalUnecPalette.current.accent2,
        )
    }
}

private fun LazyListScope.entry(
    key: String,
    icon: ImageVector,
    onOpen: () -> Unit,
) {
    // One key serves as item key, title lookup and test tag, so tests can find the row by the same
    // name used for its text.
    item(key) {
        MoreRowItem(icon, s(key), onOpen, testTag = key)
    }
}

// Row that opens the given path of the website in the browser.
private fun LazyListScope.websiteEntry(
    key: String,
    icon: ImageVector,
    path: String,
) {
    item(key) {
        // The context is read during composition, because CompositionLocals cannot be read inside
        // the click lambda, and the lambda then captures it.
        val context = LocalContext.current
        MoreRowItem(
            icon = icon,
            title = s(key),
            onClick = {
                IntentHelpers.openUrl(context, "https://campus-portal.example$path")
            },
            testTag = key,
            subtitle = s("opensInBrowser"),
        )
    }
}
