/*
 * Builds the home tab as rows of a lazy DirectoryList: a stats card, a news card, a section
 * heading, then a grid of feature tiles. HomeScreen takes counts, news state and one callback per
 * destination, wraps each feature callback in a FeatureTile, and FeatureTileCard draws each tile
 * through PanelCard, the bordered card that RequestsScreen also uses. Palette, language and
 * strings come from composition locals, so a theme or language change recomposes every row. News
 * state is read-only here; a refresh goes out through onRefreshNews and the result returns as a
 * new NewsUiState.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Calculate
import androidx.compose.material.icons.rounded.EventNote
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import com.example.ui.viewmodel.NewsUiState

/**
 * Home: catalogue counts (a tap opens Materials), the latest Telegram posts with a refresh
 * button, and one [FeatureTile] per feature shortcut.
 */
@Composable
fun HomeScreen(
    materialCount: Int,
    subjectCount: Int,
    majorCount: Int,
    newsUiState: NewsUiState,
    onRefreshNews: () -> Unit,
    onOpenCompass: () -> Unit,
    onOpenTests: () -> Unit,
    onOpenGpa: () -> Unit,
    onOpenCurriculum: () -> Unit,
    onOpenRequests: () -> Unit,
    onOpenTimer: () -> Unit,
    onOpenDashboard: () -> Unit,
    onOpenMaterials: () -> Unit,
) {
    val pal = LocalUnecPalette.current
    val context = LocalContext.current
    // The language is read once here and passed to the date formatter, so news dates follow the
    // current strings provider.
    val lang = LocalStrings.current.lang
    // The list order sets the grid order. The seven tiles chunk into rows of 2, 2, 2 and 1, so
    // compass and tests share the first row and dashboard sits alone in the last. The first
    // argument becomes the "home_tile_" test tag.
    val tiles = listOf(
        FeatureTile("compass", "navCompass", "featCompassDesc", Icons.Rounded.Explore, pal.cyan, onOpenCompass),
        FeatureTile("tests", "navTests", "featTestsDesc", Icons.Rounded.Quiz, pal.fcTests, onOpenTests),
        FeatureTile("gpa", "navGpa", "featGpaDesc", Icons.Rounded.Calculate, pal.fcGpa, onOpenGpa),
        FeatureTile("plan", "navPlan", "featPlanDesc", Icons.Rounded.EventNote, pal.fcPlan, onOpenCurriculum),
        FeatureTile("requests", "navRequests", "featRequestsDesc", Icons.Rounded.Forum, pal.fcRequests, onOpenRequests),
        FeatureTile("timer", "navTimer", "featTimerDesc", Icons.Rounded.Timer, pal.fcTimer, onOpenTimer),
        FeatureTile("dashboard", "navDashboard", "featDashDesc", Icons.Rounded.Person, pal.fcDash, onOpenDashboard),
    )
    DirectoryList {
        item {
            // The whole stats card is one click target that opens Materials; the three counts are
            // not separately clickable.
            PanelCard(Modifier.testTag("home_stats"), onClick = onOpenMaterials) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // Each count is paired with its label key. For example, materialCount 120
                    // shows "120" above the homeStatMaterials text, and SpaceEvenly spreads the
                    // three columns across the card.
                    listOf(materialCount to "homeStatMaterials", subjectCount to "homeStatSubjects", majorCount to "homeStatMajors")
                        .forEach { (count, key) ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("$count", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold, color = pal.accent2)
                                Text(s(key), style = MaterialTheme.typography.labelMedium, color = pal.textMuted)
                            }
                        }
                }
            }
        }
        item {
            PanelCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the title take the remaining width, which pushes the refresh
                    // button to the end of the row.
                    Text(s("homeNewsTitle"), Modifier.weight(1f), fontWeight = FontWeight.Bold, color = pal.textPrimary)
                    IconButton(onClick = onRefreshNews, modifier = Modifier.testTag("home_news_refresh")) {
                        Icon(Icons.Rounded.Refresh, s("btnRetry"), tint = pal.accent2)
                    }
                }
                // The bar appears above any existing posts, so a refresh does not blank the list.
                if (newsUiState.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                // A failed refresh keeps the earlier posts below the error.
                newsUiState.error?.let { Text(it, color = pal.danger, style = MaterialTheme.typography.bodySmall) }
                // The empty text is held back while loading, so a first load shows only the bar.
                // With an error, no posts and no load running, the error and this placeholder both
                // show.
                if (newsUiState.posts.isEmpty() && !newsUiState.isLoading) {
                    Text(s("notifEmpty"), color = pal.textMuted, style = MaterialTheme.typography.bodySmall)
                }
                // At most the first three posts, in list order, are shown here. A list of one or
                // two shows only those, and an empty list adds no cards.
                newsUiState.posts.take(3).forEach { post ->
                    Surface(
                        onClick = { IntentHelpers.openUrl(context, post.url) },
                        shape = RoundedCornerShape(12.dp),
                        color = pal.surfaceInner,
                        modifier = Modifier.fillMaxWidth().testTag("home_news_${post.id}"),
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            if (post.date.isNotBlank()) {
                                Text(IntentHelpers.formatDateShort(post.date, lang), color = pal.accent2, style = MaterialTheme.typography.labelSmall)
                            }
                            Text(post.text, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall, color = pal.textPrimary)
                        }
                    }
                }
            }
        }
        item {
            Column {
                Text(s("homeWhyTitle"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = pal.textPrimary)
                Text(s("homeWhySub"), style = MaterialTheme.typography.bodySmall, color = pal.textMuted)
            }
        }
        // Two tiles a row; an odd last tile keeps half the width.
        items(tiles.chunked(2)) { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                row.forEach { FeatureTileCard(it, Modifier.weight(1f)) }
                // With seven tiles the last row holds only dashboard, and this Spacer takes the
                // second weight share so that tile does not stretch to full width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * The caller's modifier carries the row weight; the test tag is appended to it, so the weight and
 * the tag both apply.
 */
@Composable
private fun FeatureTileCard(tile: FeatureTile, modifier: Modifier) {
    val pal = LocalUnecPalette.current
    PanelCard(modifier.testTag("home_tile_${tile.tag}"), onClick = tile.onClick) {
        // The backdrop is the tile colour at 14% alpha behind the full-colour icon. The icon has
        // no description because the title text below names the tile.
        Box(
            Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)).background(tile.color.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { Icon(tile.icon, null, tint = tile.color) }
        Text(s(tile.titleKey), fontWeight = FontWeight.Bold, color = pal.textPrimary, style = MaterialTheme.typography.titleSmall)
        Text(s(tile.descKey), color = pal.textMuted, style = MaterialTheme.typography.bodySmall)
    }
}

/** A bordered surface card with a spaced column; clickable when [onClick] is given. */
@Composable
internal fun PanelCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val pal = LocalUnecPalette.current
    val body: @Composable () -> Unit = {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
    val shape = RoundedCornerShape(16.dp)
    val border = BorderStroke(1.dp, pal.border)
    // A null onClick picks Surface's non-clickable overload, so the card gets no click ripple or
    // click semantics. Both branches share the shape, border and padded Column body, and
    // fillMaxWidth is appended after the caller's modifier.
    if (onClick == null) Surface(modifier.fillMaxWidth(), shape = shape, color = pal.surface, border = border, content = body)
    else Surface(onClick, modifier.fillMaxWidth(), shape = shape, color = pal.surface, border = border, content = body)
}
