/*
 * Renders one knowledge-base article chosen by id from a list the caller supplies, or a centred
 * empty message when the id matches nothing. Saved state, saving and navigation to related
 * articles are all left to the caller: this screen only reads savedIds and reports taps through
 * onToggleSave and onOpenArticle. Every localized field is read with the language of the current
 * strings provider, so a language change recomposes all text. The article becomes a single lazy
 * column of cards in a fixed order: hero, optional table of contents, one card per section, then
 * optional steps, sources and related articles. Only the contents toggle holds local state.
 */
package com.example.ui.screens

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material.icons.rounded.CheckCircleOutline
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.model.CompassArticleJson
import com.example.ui.components.BadgePill
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

/**
 * Stateless apart from the contents toggle: callers must pass an updated savedIds after
 * onToggleSave for the star to change, and must swap articleId after onOpenArticle for a different
 * article to show.
 */
@Composable
fun CompassArticleScreen(
    articleId: String,
    articles: List<CompassArticleJson>,
    savedIds: Set<String>,
    onToggleSave: (String) -> Unit,
    onOpenArticle: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Composition locals are read once at the top, so palette, language and context stay the same
    // across every card built below.
    val palette = LocalUnecPalette.current
    val provider = LocalStrings.current
    // The context is captured here because the share and source click handlers run outside
    // composition and cannot read composition locals themselves.
    val context = LocalContext.current

    // Keyed on both inputs, so the lookup reruns when the id changes or the list is replaced; if
    // ids repeat, the first match in list order wins.
    val article = remember(articleId, articles) {
        articles.firstOrNull { it.id == articleId }
    }

    // A missing id, including an empty articles list, ends the screen here, before any
    // article-dependent state is created.
    if (article == null) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(s("matEmpty"), color = palette.textMuted)
        }
        // The early return keeps every line below free to treat article as non-null.
        return
    }

    // Derived on each recomposition rather than remembered, so it follows whatever savedIds the
    // caller passes next.
    val isSaved = article.id in savedIds
    // Not keyed, so the open or closed contents state is kept across recompositions, and also when
    // articleId changes while this screen stays in composition.
    val isExpanded = remember { mutableStateOf(false) }
    // Picks up to three other articles of the same category in list order: with five same-category
    // entries including this one, the first three of the other four are shown, and a category of
    // one yields an empty list, which hides the related block.
    val related = remember(article, articles) {
        articles.filter { it.id != article.id && it.category == article.category }.take(3)
    }

    // TopCenter alignment together with the width cap below keeps the column at most 820dp wide
    // and centred horizontally on wide screens, while on narrow screens it simply fills the width.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Items are emitted in declaration order, and the optional blocks add nothing when their
        // lists are empty, so spacedBy leaves no gap for them.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 820.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Hero
            item {
                // The hero card holds the labels, title, summary and the two action buttons.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = palette.surface,
                    border = androidx.compose.foundation.BorderStroke(1.dp, palette.border)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The category label is resolved through the current strings provider,
                            // so it follows the same language as the rest of the screen.
                            BadgePill(IntentHelpers.compassCategoryLabel(article.category, provider), palette.accent2, palette.surfaceInner)
                            BadgePill(
                                s("compassMinutes", "n" to article.readMinutes),
                                palette.textMuted,
                                palette.surfaceInner
                            )
                        }
                        Text(
                            article.title.get(provider.lang),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.headlineSmall
                        )
                        Text(
                            article.summary.get(provider.lang),
                            color = palette.textMuted,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // Both buttons take weight 1f, so they split the row evenly whatever the
                        // length of their labels.
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The click only reports the id; the star switches only once the
                            // caller passes a savedIds set that includes or drops this id.
                            OutlinedButton(
                                onClick = ToggleSaveAction(onToggleSave, article),
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp)
                                    .testTag("compass_article_save")
                            ) {
                                // The filled star tinted with the warning colour marks a saved
                                // article, and the muted outline marks one that is not saved.
                                SavedStatusIcon(isSaved, palette)()
                                Spacer(Modifier.width(6.dp))
                                Text(s("compassSaved"))
                            }
                            // Share text is built at click time, so it uses the language in effect
                            // when tapped: title "A" and summary "B" produce "A", a blank line,
                            // then "B".
                            OutlinedButton(
                                onClick = {
                                    val shareText = buildString {
                                        append(article.title.get(provider.lang))
                                        append("\n\n")
                                        append(article.summary.get(provider.lang))
                                    }
                                    IntentHelpers.shareText(context, article.title.get(provider.lang), shareText)
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp)
                                    .testTag("compass_article_share")
                            ) {
                                Icon(
                                    Icons.Rounded.Share,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(Modifier.width(6.dp))
                                Text(s("btnShare"))
                            }
                        }
                    }
                }
            }

            // Toc
            if (article.sections.isNotEmpty()) {
                // The whole card is clickable, so a tap anywhere on it flips isExpanded, not only
                // a tap on the chevron.
                item {
                    Surface(
                        onClick = { isExpanded.value = !isExpanded.value },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = palette.surfaceInner,
                        border = androidx.compose.foundation.BorderStroke(1.dp, palette.border)
                    ) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(s("compassToc"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                                // The chevron points up while the list is open and down while it
                                // is closed.
                                Icon(
                                    if (isExpanded.value) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                                    contentDescription = null
                                )
                            }
                            // While collapsed, the card shows only its header row, so a long
                            // contents list takes up space only on request.
                            if (isExpanded.value) {
                                Spacer(Modifier.height(8.dp))
                                // Entries are numbered from one, so the third section is listed as
                                // "3. " followed by its heading.
                                article.sections.forEachIndexed { index, section ->
                                    Text(
                                        "${index + 1}. ${section.heading.get(provider.lang)}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = palette.accent2,
                                        modifier = Modifier.padding(vertical = 2.dp)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Sections
            items(items = article.sections, key = null) { section ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = palette.surface,
                    border = androidx.compose.foundation.BorderStroke(1.dp, palette.border)
                ) {
                    // Each section becomes its own lazy item, so long articles compose only the
                    // sections near the viewport.
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(section.heading.get(provider.lang), fontWeight = FontWeight.Bold)
                        section.paragraphs.forEach {
                            Text(it.get(provider.lang), color = palette.textPrimary, style = MaterialTheme.typography.bodySmall)
                        }
                        section.bullets.forEach {
                            Text("• " + it.get(provider.lang), color = palette.textPrimary, style = MaterialTheme.typography.bodySmall)
                        }
                        // A table draws its header row in bold, then each row; cells share the width.
                        section.table?.let { table ->
                            (listOf(table.headers) + table.rows).forEachIndexed { r, cells ->
                                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                    cells.forEach {
                                        Text(
                                            it.get(provider.lang),
                                            modifier = Modifier.weight(1f),
                                            fontWeight = if (r == 0) FontWeight.Bold else null,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Steps
            if (article.steps.isNotEmpty()) {
                // The steps card is built only when there are steps; each step gets its own row
                // with a check icon in the success colour.
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = palette.surface,
                        border = androidx.compose.foundation.BorderStroke(1.dp, palette.border)
                    ) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(s("compassSteps"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                            article.steps.forEach { step ->
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                                    Icon(
                                        Icons.Rounded.CheckCircleOutline,
                                        contentDescription = null,
                                        modifier = Modifier.size(18.dp),
                                        tint = palette.success
                                    )
                                    Text(
                                        step.get(provider.lang),
                                        color = palette.textPrimary,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Sources
            if (article.sources.isNotEmpty()) {
                // The sources card is built only when sources exist, and its closing note is shown
                // only together with it.
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = palette.surface,
                        border = androidx.compose.foundation.BorderStroke(1.dp, palette.border)
                    ) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(s("compassSources"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                            // One full-width button per source opens source.url through the helper
                            // using the context captured above.
                            article.sources.forEach { source ->
                                OutlinedButton(
                                    onClick = { IntentHelpers.openUrl(context, source.url) },
                                    modifier = Modifier.fillMaxWidth().height(48.dp),
                                    shape = RoundedCornerShape(10.dp)
                                ) {
                                    // Weight 1f plus a single line keeps long titles from pushing
                                    // the open-in-new icon off the button.
                                    Text(
                                        source.title.get(provider.lang),
                                        modifier = Modifier.weight(1f),
                                        maxLines = 1
                                    )
                                    Icon(
                                        Icons.AutoMirrored.Rounded.OpenInNew,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp)
                                    )
                                }
                            }
                            Text(
                                s("compassNote"),
                                color = palette.textMuted,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }

            // Related
            if (related.isNotEmpty()) {
                // The heading is its own item, so it scrolls with the list and appears only when
                // at least one related article was found.
                item {
                    Text(
                        s("compassRelated"),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                        color = palette.accent2
                    )
                }
                // The "rel_" prefix builds each key from the article id, so a card keeps its
                // identity when the related list changes order, and the prefix sets these keys
                // apart from the other items in the column.
                items(items = related, key = { "rel_${it.id}" }) { rel ->
                    Surface(
                        onClick = OpenArticleAction(onOpenArticle, rel),
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = palette.surfaceInner,
                        border = androidx.compose.foundation.BorderStroke(1.dp, palette.border)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            // Only the title is shown, in the current language, keeping these
                            // cards compact next to the full sections above.
                            Text(rel.title.get(provider.lang), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
