/*
 * Renders the notification sheet's news feed from a NewsUiState: a title, one card per post, and a
 * button that passes a fixed channel URL to IntentHelpers.openUrl. NotificationsSheet walks
 * news.posts and hands each post to NewsPostCard along with the same context, provider and
 * palette. Labels come from s(...) string keys, while a post's date is formatted using
 * provider.lang.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.TelegramPost
import com.example.ui.strings.StringProvider
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette
import com.example.ui.viewmodel.NewsUiState

// Content of the notifications bottom sheet shown from MainShell.
@Composable
internal fun NotificationsSheet(
    palette: UnecPalette,
    context: Context,
    news: NewsUiState,
    provider: StringProvider,
) {
    // Posts sit in a plain Column rather than a lazy list, so every post is composed at once, and
    // spacedBy puts 10.dp between the title, each card and the button.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = s("notifTitle"),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        // With no posts, a muted hint replaces the cards, but the title and channel button still
        // appear.
        if (news.posts.isEmpty()) {
            Text(
                text = s("notifEmpty"),
                color = palette.textMuted,
                style = MaterialTheme.typography.bodySmall
            )
        } else {
            // Cards keep the order of news.posts, since nothing here sorts or filters them.
            news.posts.forEach { post ->
                NewsPostCard(post, context, provider, palette)
            }
        }
        Button(
            onClick = { IntentHelpers.openUrl(context, "https://channel.example/news") },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
        ) {
            Text(text = s("newsTelegram"))
        }
        // Leaves 16.dp of space below the button at the sheet's bottom edge.
        Spacer(modifier = Modifier.height(16.dp))
    }
}

@Composable
private fun NewsPostCard(
    post: TelegramPost,
    context: Context,
    provider: StringProvider,
    palette: UnecPalette,
) {
    // Surface with onClick makes the whole card the tap target, and post.url is passed to openUrl
    // as it stands.
    Surface(
        onClick = { IntentHelpers.openUrl(context, post.url) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = palette.surfaceInner,
        border = BorderStroke(1.dp, palette.border),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A blank or whitespace-only date skips the label, so formatDateShort is never called
            // with it.
            if (post.date.isNotBlank()) {
                Text(
                    text = IntentHelpers.formatDateShort(post.date, provider.lang),
                    color = palette.accent2,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Long post text is cut at four lines and ends with an ellipsis.
            Text(
                text = post.text,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
