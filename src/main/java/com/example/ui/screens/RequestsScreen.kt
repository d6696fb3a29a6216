/*
 * Two screens for material requests, both built as DirectoryList rows of PanelCards.
 * RequestsScreen keeps its form fields and status filter in saveable state and filters the given
 * list. It renders rows through RequestsItemContent, with RequestsItemKey and
 * RequestsItemContentType reading the same filtered list by index. RequestThreadScreen collects
 * replies from a flow and shows the request, its replies and a reply field. Neither screen changes
 * data itself; every action goes out through a callback, and the new data comes back as parameters
 * or flow emissions.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.MaterialRequestEntity
import com.example.data.local.RequestReplyEntity
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import kotlinx.coroutines.flow.Flow

/**
 * Material requests: a form to post one (text, course, subject), a status filter, and the list of
 * request cards; a tap on a card opens its thread.
 */
@Composable
fun RequestsScreen(
    items: List<MaterialRequestEntity>,
    onCreate: (String, String, String) -> Unit,
    onToggleUpvote: (MaterialRequestEntity) -> Unit,
    onToggleFulfilled: (MaterialRequestEntity) -> Unit,
    onDelete: (Long) -> Unit,
    onOpen: (Long) -> Unit,
) {
    val pal = LocalUnecPalette.current
    var text by rememberSaveable { mutableStateOf("") }
    var course by rememberSaveable { mutableStateOf("") }
    var subject by rememberSaveable { mutableStateOf("") }
    // The filter values must match the chip values below. Any other value falls through to the
    // else branch and shows every request.
    var filter by rememberSaveable { mutableStateOf("all") }
    // Only an exact "fulfilled" status counts as fulfilled, so any other status, including a
    // differently cased one, is listed under "open".
    val shown = when (filter) {
        "open" -> items.filter { it.status != "fulfilled" }
        "fulfilled" -> items.filter { it.status == "fulfilled" }
        else -> items
    }
    // The card renderer is built over shown, the same list the key and content-type mappers index
    // below. If they held different lists, an index would give a card, key and type for different
    // requests. The open callback turns the entity into its id.
    val cards = RequestsItemContent(
        shown, pal, { onOpen(it.id) }, onToggleUpvote, onToggleFulfilled, onDelete,
    )
    DirectoryList {
        item {
            PanelCard {
                Text(s("reqPageTitle"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = pal.textPrimary)
                Text(s("reqHeroSub"), style = MaterialTheme.typography.bodySmall, color = pal.textMuted)
                OutlinedTextField(
                    text, { text = it }, Modifier.fillMaxWidth().testTag("req_text"),
                    placeholder = { Text(s("reqTextPlaceholder")) }, maxLines = 4,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(course, { course = it }, Modifier.weight(1f).testTag("req_course"), placeholder = { Text(s("mdCourse")) }, singleLine = true)
                    OutlinedTextField(subject, { subject = it }, Modifier.weight(1f).testTag("req_subject"), placeholder = { Text(s("mdSubject")) }, singleLine = true)
                }
                // Values are trimmed before onCreate, then all three fields are cleared. The
                // button needs non-blank text, but course and subject may be empty.
                Button(
                    onClick = {
                        onCreate(text.trim(), course.trim(), subject.trim())
                        text = ""; course = ""; subject = ""
                    },
                    enabled = text.isNotBlank(),
                    modifier = Modifier.fillMaxWidth().testTag("req_create"),
                ) { Text(s("reqNewBtn"), fontWeight = FontWeight.Bold) }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip is selected when its value equals the filter. A tap sets the filter,
                // and the next recomposition recomputes shown.
                listOf("all" to "reqFilterAll", "open" to "reqFilterOpen", "fulfilled" to "reqFilterFulfilled").forEach { (value, key) ->
                    FilterChip(filter == value, { filter = value }, { Text(s(key)) }, Modifier.testTag("req_filter_$value"))
                }
            }
        }
        // This shows whenever the filtered list is empty, for example when the "fulfilled" filter
        // is on and all requests are still open.
        if (shown.isEmpty()) item { Text(s("reqEmpty"), color = pal.textMuted, style = MaterialTheme.typography.bodySmall) }
        // Keys are request ids and every row shares one content type. The row body passes the
        // current composer so the card composes in this item's slot.
        items(
            shown.size,
            key = RequestsItemKey({ it.id }, shown),
            contentType = RequestsItemContentType(RequestsNoContentType, shown),
        ) { cards(this, it, currentComposer, 0) }
    }
}

/**
 * One request's thread: the request, or a note that it is gone (its replies went with it), the
 * replies with their delete buttons, and a reply field while the request exists.
 */
@Composable
fun RequestThreadScreen(
    request: MaterialRequestEntity?,
    repliesFlow: Flow<List<RequestReplyEntity>>,
    onSendReply: (String) -> Unit,
    onDeleteReply: (Long) -> Unit,
) {
    val pal = LocalUnecPalette.current
    // Until the flow emits, replies is empty, so the header shows with no rows beneath it.
    val replies by repliesFlow.collectAsState(initial = emptyList())
    var draft by rememberSaveable { mutableStateOf("") }
    DirectoryList {
        item {
            PanelCard(Modifier.testTag("thread_request")) {
                // A missing request only swaps this card for a note; replies from the flow are
                // still listed below.
                if (request == null) {
                    Text(s("reqNotFound"), color = pal.textMuted)
                } else {
                    Text(request.authorName, color = pal.accent2, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                    Text(request.text, color = pal.textPrimary)
                    // Course and subject are joined with " · " and blanks are dropped, so course
                    // "2" with a blank subject shows just "2". If both are blank, no line is
                    // drawn.
                    listOf(request.course, request.subject).filter { it.isNotBlank() }.joinToString(" · ").takeIf { it.isNotEmpty() }
                        ?.let { Text(it, color = pal.textMuted, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
        item { Text(s("repliesTitle"), fontWeight = FontWeight.Bold, color = pal.textPrimary) }
        // Rows are keyed by reply id, and the body reads the reply by index from the same
        // collected list.
        items(replies.size, key = { replies[it].id }) { i ->
            val reply = replies[i]
            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = pal.surfaceInner) {
                Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).padding(vertical = 10.dp)) {
                        Text(reply.authorName, color = pal.accent2, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                        Text(reply.text, color = pal.textPrimary, style = MaterialTheme.typography.bodyMedium)
                    }
                    IconButton(onClick = { onDeleteReply(reply.id) }, modifier = Modifier.testTag("reply_delete_${reply.id}")) {
                        Icon(Icons.Rounded.DeleteOutline, s("btnClear"), tint = pal.textMuted)
                    }
                }
            }
        }
        // The reply field is shown only while the request exists, so a missing request cannot get
        // new replies from this screen.
        if (request != null) item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(draft, { draft = it }, Modifier.weight(1f).testTag("reply_input"), placeholder = { Text(s("reqReplyPlaceholder")) }, maxLines = 3)
                // Unlike the create button, send is never disabled. A blank draft makes the tap do
                // nothing; otherwise the trimmed text is sent and the draft is cleared.
                IconButton(
                    onClick = { if (draft.isNotBlank()) { onSendReply(draft.trim()); draft = "" } },
                    modifier = Modifier.testTag("reply_send"),
                ) { Icon(Icons.AutoMirrored.Rounded.Send, s("btnSend"), tint = pal.accent2) }
            }
        }
    }
}
