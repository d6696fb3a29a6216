/*
 * Renders the detail page for one subject, combining data read synchronously from
 * CatalogRepository with a notes Flow that is collected as Compose state. The subject's catalog
 * summary drives most of the page: the header badges, the format guidance card and the list of
 * material cards, each built from the same nullable summary. The materials' favorite and open
 * actions are routed to the caller's callbacks. The discussion card keeps a draft text and a
 * selected tag in local remembered state, hands them to onAddNote on send, and lists the
 * collected notes with per-note delete.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Quiz
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.SubjectNoteEntity
import com.example.data.repository.CatalogRepository
import com.example.ui.components.BadgePill
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Subject detail: the subject's name with its format, code and semester badges,
 * guidance for its exam format, every matching material, an optional practice
 * test button and a discussion of tagged notes about the subject.
 */
@Composable
fun SubjectDetailScreen(
    subjectName: String,
    catalogRepo: CatalogRepository,
    favoriteKeys: Set<String>,
    notesFlow: Flow<List<SubjectNoteEntity>>,
    onToggleFavorite: (String) -> Unit,
    onOpenMaterial: (String) -> Unit,
    onPracticeTest: (String) -> Unit,
    onAddNote: (String?, String) -> Unit,
    onDeleteNote: (Long) -> Unit,
    onPdfOpened: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Palette read from the composition local; every colour below comes from it, so theme changes
    // recolour the whole page on recomposition.
    val palette = LocalUnecPalette.current
    val strings = LocalStrings.current
    // Null when subjectName is not a key of subjectCatalog; then the title falls back to
    // subjectName, no badges or materials appear, and the hints list is empty.
    val summary = catalogRepo.subjectCatalog[subjectName]
    // Starts as an empty list, so the first frame shows the empty-discussion text until the flow
    // emits; collection lasts as long as this composable stays in composition.
    val notes by notesFlow.collectAsState(initial = emptyList())
    // Only the presence of the key matters here; the practice button is shown whenever
    // testBankSubjects has an entry for this exact subjectName.
    val hasTests = catalogRepo.testBankSubjects.containsKey(subjectName)

    // Held with remember, so the typed text survives recomposition but not recreation of the
    // composition, such as a configuration change.
    var draft by remember { mutableStateOf("") }
    // Nullable because the tag chips can be deselected; it starts on the first chip's key so a new
    // note has a tag unless the user clears it.
    var draftTag by remember { mutableStateOf<String?>("noteTagNote") }

    // Student guidance by exam format.
    val hints = remember(summary?.type, strings.lang) {
        // Keyed on the format and the language, so the lists are rebuilt only when one of them
        // changes; any type other than "test" or "yazili", including a null summary, yields an
        // empty list and hides the guidance card.
        when (summary?.type) {
            "test" -> if (strings.lang == "en") listOf(
                "This subject uses the Electronic Test format.",
                "Question order may vary. Learn answers by meaning rather than position.",
                "Answers in older files may change—always verify against your lecturer's syllabus."
            ) else listOf(
                "Bu fənn Elektron-Test formatındadır.",
                "Sualların sırası fərqli ola bilər. Cavabları sıraya görə deyil, mənaya görə öyrənin.",
                "Materiallardakı cavablar köhnə ola bilər, müəllimin dediyi mövzularla müqayisə edin."
            )
            "yazili" -> if (strings.lang == "en") listOf(
                "This subject uses the Electronic Written format.",
                "Write complete, well-reasoned answers in your own words.",
                "Questions may evolve across semesters—cross-check with your current syllabus."
            ) else listOf(
                "Bu fənn Elektron-Yazılı formatındadır.",
                "Cavablarınızı tam, əsaslandırılmış və fərqli şəkildə yazmağa diqqət göstərin.",
                "Materiallardakı suallar köhnə ola bilər, sillabusunuzla mütləq uyğunlaşdırın."
            )
            else -> emptyList()
        }
    }

    // The outer Box centres the list horizontally, while widthIn caps it at 860 dp, so on wide
    // screens the content stays a readable column with side margins.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Item order is header, optional guidance, one card per material, then the discussion
        // card, which is always present.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 860.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // ── Header: name + badges ───────────────────────────────────────
            item {
                // The header card holds the title, the badge row and, when tests exist, the
                // practice button.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = palette.surface,
                    border = BorderStroke(1.dp, palette.border)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Prefers the catalog's display name and falls back to the raw key passed
                        // in.
                        Text(
                            text = summary?.name ?: subjectName,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            color = palette.textPrimary
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // The when has no else branch, so an unknown or missing format simply
                            // draws no format badge.
                            when (summary?.type) {
                                "test" -> BadgePill(s("formatTest"), palette.fcTests, palette.fcTests.copy(alpha = 0.14f))
                                "yazili" -> BadgePill(s("formatWritten"), palette.warning, palette.warning.copy(alpha = 0.14f))
                            }
                            // Blank or missing codes are skipped rather than drawn as an empty
                            // pill.
                            summary?.code?.takeIf { it.isNotBlank() }?.let {
                                BadgePill(it, palette.accent2, palette.surfaceInner)
                            }
                            // Semesters are joined into one pill, e.g. a list of 1 and 3 becomes
                            // "S1, S3".
                            if (summary != null && summary.semesters.isNotEmpty()) {
                                BadgePill(
                                    summary.semesters.joinToString(", ") { n -> "S$n" },
                                    palette.textMuted,
                                    palette.surfaceInner
                                )
                            }
                        }

                        if (hasTests) {
                            Spacer(modifier = Modifier.height(4.dp))
                            // Passes subjectName, the catalog key, not the display name, so the
                            // handler can look it up in the same maps.
                            Button(
                                onClick = { onPracticeTest(subjectName) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp)
                                    .testTag("subject_practice_test"),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = palette.fcTests,
                                    contentColor = Color.White
                                )
                            ) {
                                // No content description because the text label next to it already
                                // names the action.
                                Icon(
                                    imageVector = Icons.Rounded.Quiz,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .width(18.dp)
                                        .height(18.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(s("testStartBtn"), fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }

            // ── Format guidance ─────────────────────────────────────────────
            if (hints.isNotEmpty()) {
                // Wrapped in a condition so the list has no empty item when hints is empty.
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = palette.accent.copy(alpha = 0.10f),
                        border = BorderStroke(1.dp, palette.accent.copy(alpha = 0.3f))
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Rounded.Info,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = palette.accent2
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                Text(
                                    text = s("subjectInfo"),
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.Bold,
                                    color = palette.accent2
                                )
                            }
                            // Each hint is drawn as its own line with a bullet prefix, in list
                            // order.
                            hints.forEach { line ->
                                Text(
                                    text = "• $line",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = palette.textPrimary
                                )
                            }
                        }
                    }
                }
            }

            // ── Materials ───────────────────────────────────────────────────
            if (summary != null) {
                // Materials are keyed by favKey, so favKey must be unique among the entries, as
                // LazyColumn rejects duplicate keys. Favorite state is read from the caller's
                // favoriteKeys set. A card opens the material's detail through onOpenMaterial, and
                // its open and download buttons report onPdfOpened.
                items(
                    count = summary.entries.size,
                    key = SubjectDetailItemKey({ it.favKey }, summary.entries),
                    contentType = SubjectDetailItemContentType(SubjectDetailNoContentType, summary.entries),
                ) {
                    SubjectDetailItemContent(
                        summary.entries, favoriteKeys, catalogRepo, onToggleFavorite, onOpenMaterial, onPdfOpened,
                    )(this, it)
                }
            }

            // ── Discussion ──────────────────────────────────────────────────
            item {
                // Shown even when summary is null, so notes can still be read and added for an
                // unknown subject.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = palette.surface,
                    border = BorderStroke(1.dp, palette.border)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Text(
                            text = s("subjectDiscussion"),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = palette.textPrimary
                        )
                        Text(
                            text = s("subjectDiscussionSub"),
                            style = MaterialTheme.typography.bodySmall,
                            color = palette.textMuted
                        )

                        // Tag picker for the new message.
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // These keys serve both as the stored tag and as the label lookup.
                            // Tapping the selected chip clears the tag to null, and tapping
                            // another replaces it: with "noteTagTip" selected, tapping it gives
                            // null, while tapping "noteTagQuestion" gives "noteTagQuestion".
                            listOf("noteTagNote", "noteTagTip", "noteTagQuestion", "noteTagResource").forEach { tag ->
                                FilterChip(
                                    selected = draftTag == tag,
                                    onClick = { draftTag = if (draftTag == tag) null else tag },
                                    label = { Text(s(tag)) }
                                )
                            }
                        }

                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // weight(1f) lets the field take all the width the send button leaves;
                            // maxLines caps its growth at three lines before it scrolls.
                            OutlinedTextField(
                                value = draft,
                                onValueChange = { draft = it },
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("subject_note_input"),
                                placeholder = { Text(s("chatPlaceholder")) },
                                maxLines = 3,
                                shape = RoundedCornerShape(12.dp)
                            )
                            // Blank or whitespace-only drafts are ignored; otherwise the draft is
                            // sent as typed, without trimming, together with the current tag,
                            // which may be null.
                            IconButton(
                                onClick = {
                                    if (draft.isNotBlank()) {
                                        onAddNote(draftTag, draft)
                                        // Only the text is reset after sending; the tag stays
                                        // selected, so consecutive messages keep the same tag
                                        // until it is changed.
                                        draft = ""
                                    }
                                },
                                modifier = Modifier.testTag("subject_note_send")
                            ) {
                                // The icon has a content description because this button has no
                                // visible text label.
                                Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = s("btnSend"), tint = palette.accent2)
                            }
                        }

                        // Also shown while the flow has not emitted yet, because of the empty
                        // initial value.
                        if (notes.isEmpty()) {
                            Text(
                                text = s("chatEmpty"),
                                style = MaterialTheme.typography.bodySmall,
                                color = palette.textMuted,
                                modifier = Modifier.padding(vertical = 6.dp)
                            )
                        } else {
                            // Notes are drawn in the order the flow delivers them. They all sit
                            // inside a single lazy item, so every note is composed at once rather
                            // than lazily as it scrolls into view.
                            notes.forEach { note ->
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(12.dp),
                                    color = palette.surfaceInner,
                                    border = BorderStroke(1.dp, palette.border)
                                ) {
                                    Row(
                                        modifier = Modifier.padding(12.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // weight(1f) gives the text column all the width the
                                        // delete button does not take, so long notes wrap instead
                                        // of pushing the button off the row.
                                        Column(modifier = Modifier.weight(1f)) {
                                            Row(
                                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                // Shows the author name as stored on the note, with
                                                // no fallback for an empty name.
                                                Text(
                                                    text = note.authorName,
                                                    style = MaterialTheme.typography.labelMedium,
                                                    fontWeight = FontWeight.Bold,
                                                    color = palette.accent2
                                                )
                                                // Uses the same keys as the chips, so a stored tag
                                                // such as "noteTagTip" gets the same label as its
                                                // chip; null or blank tags draw no pill.
                                                note.tagKey?.takeIf { it.isNotBlank() }?.let {
                                                    BadgePill(s(it), palette.cyan, palette.cyan.copy(alpha = 0.14f))
                                                }
                                                // createdAt is treated as epoch milliseconds. It is
                                                // formatted as a two-digit day and an abbreviated
                                                // month in the device's default locale, with no year
                                                // or time, so notes from different years show the
                                                // same text.
                                                Text(
                                                    text = SimpleDateFormat("dd MMM", Locale.getDefault()).format(Date(note.createdAt)),
                                                    style = MaterialTheme.typography.labelSmall,
                                                    color = palette.textMuted
                                                )
                                            }
                                            // Adds a small gap between the meta row and the note
                                            // body.
                                            Spacer(modifier = Modifier.height(4.dp))
                                            Text(
                                                text = note.text,
                                                style = MaterialTheme.typography.bodySmall,
                                                color = palette.textPrimary
                                            )
                                        }
                                        // Deletes immediately by note.id with no confirmation. The
                                        // list updates only when notesFlow emits a new list.
                                        IconButton(onClick = { onDeleteNote(note.id) }) {
                                            Icon(
                                                imageVector = Icons.Rounded.DeleteOutline,
                                                contentDescription = s("btnClear"),
                                                modifier = Modifier.size(18.dp),
                                                tint = palette.textMuted
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
