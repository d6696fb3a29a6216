/*
 * Shows a searchable, filterable list of Compass articles and lets each one be saved. The caller
 * owns the article list, the saved ids and the open/save callbacks. CompassScreen holds four
 * pieces of filter state (audience, category, saved-only, query) and turns them into a remembered
 * filtered list. It then draws a header of search field, chip rows and result count, and below it
 * either an empty message or a lazy list of items. compassArticleContent draws the inside of one
 * card: category badge, reading time, bookmark toggle, localized title and summary.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.CompassArticleJson
import com.example.data.repository.CatalogRepository
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.StringProvider
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import com.example.ui.theme.UnecPalette

// Every category the knowledge base can emit (keys only — the localized label
// comes from IntentHelpers.compassCategoryLabel).
private val COMPASS_CATEGORIES = listOf(
    "admissions", "first-year", "academic", "finance", "campuses", "documents",
    "work", "campus", "exchange", "rights", "military"
)

/**
 * Compass knowledge screen: a searchable, filterable list of articles that
 * can be saved. Audience/saved and category chip rows scroll horizontally.
 */
@Composable
fun CompassScreen(
    articles: List<CompassArticleJson>,
    savedIds: Set<String>,
    onToggleSave: (String) -> Unit,
    onOpenArticle: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Both are read once here and handed down to the category chips and to every list item, so
    // items do not read the locals themselves.
    val palette = LocalUnecPalette.current
    val strings = LocalStrings.current
    // "all" means no audience filter, and the same holds for category below. This state uses
    // remember, so it resets when the screen leaves composition.
    var audience by remember { mutableStateOf("all") }
    var category by remember { mutableStateOf("all") }
    var savedOnly by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }

    // The list is recomputed only when one of these six keys changes. Because savedIds is a key,
    // unsaving a card while savedOnly is on drops it from the list straight away.
    val filtered = remember(articles, savedIds, audience, category, savedOnly, query) {
        // Normalised query split into words; the search covers title, summary
        // and every section body, not just titles.
        val queryTokens = CatalogRepository.normAz(query).split(" ").filter { it.isNotBlank() }
        // Each article must pass all four checks. For example, savedOnly on, category "finance"
        // and query "grant fee" keep only saved finance articles whose text contains both words.
        articles.filter { article ->
            val bySave = !savedOnly || article.id in savedIds
            // article.audience is a collection checked for membership. An article with audience
            // ["student"] shows under "All" and "Students" but not under "Applicants".
            val byAudience = audience == "all" || audience in article.audience
            val byCategory = category == "all" || article.category == category
            // When the query has no words, run is skipped and the haystack is never built.
            // Splitting on single spaces can produce empty pieces; the isNotBlank filter above
            // removes them, so "  visa  " gives just ["visa"].
            val byQuery = queryTokens.isEmpty() || run {
                // Both the az and en text go in, so a query in either language matches whatever
                // the UI language is. Tokens contain no spaces, and the space after each field
                // stops a token from matching across two joined fields.
                val haystack = buildString {
                    append(article.title.az).append(' ').append(article.title.en).append(' ')
                    append(article.summary.az).append(' ').append(article.summary.en).append(' ')
                    article.sections.forEach { s ->
                        append(s.heading.az).append(' ').append(s.heading.en).append(' ')
                        s.paragraphs.forEach { append(it.az).append(' ').append(it.en).append(' ') }
                    }
                }
                // The haystack goes through the same normAz as the query tokens, so both sides are
                // compared in the same normalized form.
                val normHay = CatalogRepository.normAz(haystack)
                // Each token only needs to be a substring, in any order. "doc" matches
                // "documents", and the words need not be next to each other.
                queryTokens.all { it in normHay }   // every typed word must appear
            }
            bySave && byAudience && byCategory && byQuery
        }
    }

    // The content is centered and capped at 860dp so it does not stretch on wide screens. On
    // narrow screens the cap has no effect.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(Modifier.widthIn(max = 860.dp).fillMaxSize()) {
        // This header does not scroll; only the LazyColumn below it does.
        Column(
            Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = s("compassIntro"),
                color = palette.textMuted,
                style = MaterialTheme.typography.bodySmall
            )
            // Full-text search (title + summary + every body section).
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text(s("compassSearchPlaceholder")) },
                singleLine = true,
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        // The clear button appears only while there is text. Clearing the query
                        // changes a remember key, which recomputes the filtered list.
                        IconButton(onClick = { query = "" }) {
                            Icon(Icons.Filled.Close, contentDescription = null, Modifier.size(18.dp))
                        }
                    }
                },
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier.fillMaxWidth().testTag("compass_search_input")
            )
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // "All" counts as selected only when no audience is picked and savedOnly is off.
                // Tapping it resets both.
                FilterChip(
                    selected = audience == "all" && !savedOnly,
                    onClick = { audience = "all"; savedOnly = false },
                    label = { Text(s("compassAll")) }
                )
                // The audience chips turn savedOnly off. The saved chip leaves audience alone, so
                // an audience filter and saved-only can both be active only if saved is switched
                // on after choosing the audience.
                FilterChip(
                    selected = audience == "student",
                    onClick = { audience = "student"; savedOnly = false },
                    label = { Text(s("compassStudents")) }
                )
                FilterChip(
                    selected = audience == "applicant",
                    onClick = { audience = "applicant"; savedOnly = false },
                    label = { Text(s("compassApplicants")) }
                )
                // The number counts every id in savedIds, not how many saved articles pass the
                // other filters.
                FilterChip(
                    selected = savedOnly,
                    onClick = { savedOnly = !savedOnly },
                    label = { Text("${s("compassSaved")} (${savedIds.size})") },
                    modifier = Modifier.testTag("compass_saved_chip")
                )
            }
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FilterChip(
                    selected = category == "all",
                    onClick = { category = "all" },
                    label = { Text(s("compassAll")) }
                )
                // Chips come from the fixed key list, not from the articles. An article whose
                // category is not in the list gets no chip but still appears under "All".
                COMPASS_CATEGORIES.forEach { cat ->
                    FilterChip(
                        selected = category == cat,
                        onClick = { category = if (category == cat) "all" else cat },
                        label = { Text(IntentHelpers.compassCategoryLabel(cat, strings)) }
                    )
                }
            }
            // Result count.
            Text(
                s("compassCount", "n" to filtered.size),
                color = palette.textMuted,
                style = MaterialTheme.typography.labelMedium
            )
        }

        // The saved-specific message is used only when savedOnly is on. Every other empty result,
        // including no articles at all, uses the generic key.
        if (filtered.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(
                    s(if (savedOnly) "compassEmptySaved" else "matEmpty"),
                    color = palette.textMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // This is the count-based items overload. The key factory gets an id selector and
                // the filtered list, and the content-type factory gets a selector that returns
                // null.
                items(
                    count = filtered.size,
                    key = CompassItemKey({ it.id }, filtered),
                    contentType = CompassItemContentType({ null }, filtered),
                ) {
                    // The article callbacks pass only the article's id to the screen's
                    // onOpenArticle and onToggleSave. The built content is then called with the
                    // item scope and the index.
                    CompassItemContent(
                        filtered, savedIds, palette, { onOpenArticle(it.id) }, { onToggleSave(it.id) }, strings,
                    )(this, it)
                }
            }
        }
        }
    }
}

/** The inside of one article card: category, reading time, save button, title and summary. */
@Composable
internal fun compassArticleContent(
    article: CompassArticleJson,
    palette: UnecPalette,
    saved: Boolean,
    onToggleSave: (CompassArticleJson) -> Unit,
    strings: StringProvider,
) {
    // Passed to localLabel with each bilingual field, so title and summary follow the language.
    val lang = strings.lang
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The badge uses palette.bg text on an accent background. clip comes before background
            // so the fill follows the rounded corners, and padding comes last so the fill covers
            // it.
            Text(
                IntentHelpers.compassCategoryLabel(
                    article.category, strings
                ).uppercase(),
                color = palette.bg,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(palette.accent)
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            )
            Spacer(Modifier.width(8.dp))
            // readMinutes is passed to s as the "n" argument, the same way the result count is
            // passed above.
            Text(
                s("compassMinutes", "n" to article.readMinutes),
                color = palette.textMuted,
                style = MaterialTheme.typography.labelSmall
            )
            // The weighted spacer takes the leftover row width and pushes the bookmark button to
            // the end of the row.
            Spacer(Modifier.weight(1f))
            // The test tag includes the article id, so each card's button can be found on its own.
            // onToggleSave receives the whole article, not just its id.
            IconButton(
                onClick = { onToggleSave(article) },
                modifier = Modifier
                    .size(40.dp)
                    .testTag("compass_save_${article.id}")
            ) {
                // The saved flag switches both the icon (filled or outline) and its tint (accent
                // or border). The description reuses the saved chip's string key.
                Icon(
                    if (saved) Icons.Filled.Bookmark
                    else Icons.Filled.BookmarkBorder,
                    contentDescription = s("compassSaved"),
                    tint = if (saved) palette.accent else palette.border
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // localLabel picks the text of the bilingual title for the current lang.
        Text(
            IntentHelpers.localLabel(lang, article.title),
            color = palette.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.height(4.dp))
        // The summary is limited to two lines and ends with an ellipsis, so long summaries do not
        // make a card taller.
        Text(
            IntentHelpers.localLabel(lang, article.summary),
            color = palette.textMuted,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
