/*
 * Shows one catalog material, looked up by its favorite key, as a scrolling column of cards: a
 * header with open, download, favorite and share actions, a short info card, and a five-star
 * rating card with a report button. Below these come related materials of the same subject and
 * subjects of the same term. Favorite state, rating and navigation are not held here: the caller
 * passes in the current favorite set and rating, and each change goes back out through the
 * callbacks. The only local state is whether the report dialog is open, plus the dialog's chosen
 * report type and message. When no material matches the key, only an empty-state message is drawn.
 */
package com.example.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.MaterialItem
import com.example.data.model.SubjectSummary
import com.example.data.repository.CatalogRepository
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

/**
 * Detail screen of one material: actions, short info, rating,
 * related materials and subjects.
 */
@Composable
fun MaterialDetailScreen(
    favKey: String,
    catalogRepo: CatalogRepository,
    favoriteKeys: Set<String>,
    rating: Int,
    onToggleFavorite: (String) -> Unit,
    onRate: (String, Int) -> Unit,
    onOpenMaterial: (String) -> Unit,
    onOpenSubject: (String) -> Unit,
    onPdfOpened: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The palette, string table and Android context are read once here and captured by the click
    // lambdas below. The context is needed to start intents, and the strings to build the report
    // mail and pass to the download helper.
    val palette = LocalUnecPalette.current
    val strings = LocalStrings.current
    val context = LocalContext.current

    // A linear search over every material, redone only when favKey changes. If keys repeat, the
    // first match wins; if none matches, the result is null.
    val item = remember(favKey) {
        catalogRepo.allMaterials.firstOrNull { it.favKey == favKey }
    }
    // Set to true by the report button and back to false by dismiss, cancel or send.
    var showReport by remember { mutableStateOf(false) }

    // For an unknown key the screen shows only the centered empty-state text and skips all cards
    // and the dialog.
    if (item == null) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(s("matEmpty"), color = palette.textMuted)
        }
        return
    }

    // Recomputed on each recomposition, so the star flips as soon as the caller passes a new
    // favoriteKeys set.
    val isFav = item.favKey in favoriteKeys
    // Related: other materials of the same subject.
    val subjectMaterials = remember(item) {
        // A material without a subject has no related list, so the "same subject" section below is
        // skipped.
        val subj = item.subject ?: return@remember emptyList<MaterialItem>()
        // Takes the subject's entries, drops the material itself by favKey and keeps the first six
        // in catalog order. A subject missing from the catalog gives an empty list.
        catalogRepo.subjectCatalog[subj]?.entries
            ?.filter { it.favKey != item.favKey }?.take(6) ?: emptyList()
    }
    // This holds up to 6 subjects that list the material's semester, excluding its own subject by
    // name. It is empty when item has no semester. The material's semester counts within its course
    // ("2-ci kurs", semester 1 is term 3), the subjects' semesters from the first term.
    val semesterSubjects = remember(item) {
        val sem = item.semester ?: return@remember emptyList<SubjectSummary>()
        // The course number is the leading digits of course, or 1 if there are none. For example,
        // a course starting with "3" and semester 2 gives (3 - 1) * 2 + 2 = 6, while a course with
        // no leading digits and semester 2 gives term 2.
        val term = ((item.course.takeWhile { it.isDigit() }.toIntOrNull() ?: 1) - 1) * 2 + sem
        catalogRepo.subjectCatalog.values
            .filter { it.name != item.subject && term in it.semesters }
            .take(6)
    }

    // TopCenter keeps the list, capped at 860 dp wide, in the middle of wide screens.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Each card is its own lazy item, and spacedBy puts 14 dp between cards and section
        // headings alike.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 860.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                // Header card: name, subject, actions
                Surface(
                    color = palette.surface,
                    shape = RoundedCornerShape(18.dp),
                    border = BorderStroke(1.dp, palette.border),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            item.name,
                            style = MaterialTheme.typography.titleLarge,
                            color = palette.textPrimary,
                            fontWeight = FontWeight.Bold,
                        )
                        // isNullOrBlank hides the subject line for both null and whitespace-only
                        // subjects, and lets item.subject be used as non-null in the Text call.
                        if (!item.subject.isNullOrBlank()) {
                            Text(item.subject, style = MaterialTheme.typography.bodyMedium, color = palette.accent2)
                        }
                        // Primary actions
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // onPdfOpened is called first on every tap, before the URL is handed
                            // to IntentHelpers. weight(1f) lets this button take the width the
                            // other buttons leave free.
                            Button(
                                onClick = { onPdfOpened(); IntentHelpers.openUrl(context, item.url) },
                                modifier = Modifier.weight(1f).height(48.dp).testTag("detail_open_pdf"),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = palette.accent,
                                    contentColor = Color.White,
                                ),
                                content = openInNewButtonContent,
                            )
                            // Download also reports through onPdfOpened, and it passes the file
                            // name and string table to downloadPdf along with the URL.
                            OutlinedButton(
                                onClick = { onPdfOpened(); IntentHelpers.downloadPdf(context, item.url, item.file, strings) },
                                modifier = Modifier.height(48.dp).testTag("detail_download_pdf"),
                                shape = RoundedCornerShape(12.dp),
                                content = outlinedButtonDownloadContent,
                            )
                            // Only reports the key to the caller; the icon changes once the caller
                            // passes an updated favoriteKeys.
                            IconButton(
                                onClick = { onToggleFavorite(item.favKey) },
                                modifier = Modifier.testTag("detail_favorite_btn"),
                            ) {
                                Icon(
                                    if (isFav) Icons.Rounded.Star else Icons.Outlined.StarOutline,
                                    contentDescription = s("moreFavorites"),
                                    tint = if (isFav) palette.warning else palette.textMuted,
                                )
                            }
                            // The shared text is the name, a newline, then the URL, with the name
                            // also passed as the second argument.
                            IconButton(
                                onClick = { IntentHelpers.shareText(context, item.name, "${item.name}\n${item.url}") },
                                modifier = Modifier.testTag("detail_share_btn"),
                            ) {
                                Icon(Icons.Rounded.Share, contentDescription = s("btnShare"), tint = palette.textPrimary)
                            }
                        }
                    }
                }
            }

            item {
                // Short info
                Surface(
                    color = palette.surface,
                    shape = RoundedCornerShape(18.dp),
                    border = BorderStroke(1.dp, palette.border),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(s("mdShortInfo"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // Course is always shown, even when empty, while the semester, format and
                        // code lines appear only when set.
                        InfoLine(label = s("mdCourse"), value = item.course)
                        if (item.semester != null) {
                            // The semester number is filled into the "semesterNum" template under
                            // the placeholder key "s".
                            InfoLine(label = s("mdSemester"), value = s("semesterNum", "s" to item.semester))
                        }
                        // Only the exact value "test" maps to the test label; any other non-blank
                        // format, whatever its case, shows the written label.
                        if (item.format.isNotBlank()) {
                            InfoLine(
                                label = s("mdFormat"),
                                value = s(if (item.format == "test") "formatTest" else "formatWritten"),
                            )
                        }
                        if (item.code.isNotBlank()) {
                            InfoLine(label = s("mdCode"), value = item.code)
                        }
                        InfoLine(label = s("mdFile"), value = item.file)
                    }
                }
            }

            item {
                // Rating + report
                Surface(
                    color = palette.surface,
                    shape = RoundedCornerShape(18.dp),
                    border = BorderStroke(1.dp, palette.border),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(s("mdRateMaterial"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text(s("ratingLocalNotice"), color = palette.textMuted, style = MaterialTheme.typography.bodySmall)
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Tapping star n passes the material key and n to onRate, and the
                            // filled stars follow once the caller passes the new rating back in.
                            for (n in 1..5) {
                                IconButton(
                                    onClick = { onRate(item.favKey, n) },
                                    modifier = Modifier.testTag("rate_star_$n"),
                                ) {
                                    // Star n is filled when n <= rating, so a rating of 3 fills
                                    // stars 1 to 3 and leaves 4 and 5 outlined. A rating of 0
                                    // fills none.
                                    Icon(
                                        if (n <= rating) Icons.Rounded.Star else Icons.Outlined.StarOutline,
                                        contentDescription = "$n",
                                        tint = if (n <= rating) palette.warning else palette.textMuted,
                                        modifier = Modifier.size(28.dp),
                                    )
                                }
                            }
                            // The numeric rating text appears only once the rating is above zero.
                            if (rating > 0) {
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(s("mdYourRating", "r" to rating), color = palette.accent2, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        // Only opens the dialog; nothing is sent until the dialog's send button is
                        // pressed.
                        OutlinedButton(
                            onClick = { showReport = true },
                            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("detail_report_btn"),
                            shape = RoundedCornerShape(12.dp),
                        ) {
                            Icon(Icons.Rounded.Flag, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.danger)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(s("mdReport"), color = palette.danger)
                        }
                    }
                }
            }

            // The heading is added only when the list has entries, so an empty section leaves no
            // stray title.
            if (subjectMaterials.isNotEmpty()) {
                item {
                    Text(s("mdSameSubject"), style = MaterialTheme.typography.titleSmall, color = palette.accent2, fontWeight = FontWeight.Bold)
                }
                // The "rel_" prefix keeps these keys apart from the "sem_" keys of the subject
                // list below, since all keys in one LazyColumn must be unique.
                items(
                    count = subjectMaterials.size,
                    key = MaterialDetailItemKey({ "rel_" + it.favKey }, subjectMaterials),
                    contentType = MaterialDetailItemContentType(NoMaterialContentType, subjectMaterials),
                ) {
                    // Receives the list, the current favorite set, the catalog's pdfTypes and the
                    // callbacks, and its result is called with this item scope and the row index.
                    MaterialItemContent(
                        subjectMaterials, favoriteKeys, catalogRepo.pdfTypes, onToggleFavorite, onOpenMaterial, onPdfOpened,
                    )(this, it)
                }
            }
            // Subjects are keyed by name, so the unique-key rule of the LazyColumn applies to the
            // names in semesterSubjects.
            if (semesterSubjects.isNotEmpty()) {
                item {
                    Text(s("mdSameSemester"), style = MaterialTheme.typography.titleSmall, color = palette.accent2, fontWeight = FontWeight.Bold)
                }
                // Both count and key come from semesterSubjects, so the index passed to each row
                // refers into that same list.
                items(
                    count = semesterSubjects.size,
                    key = MaterialDetailItemKey({ "sem_" + it.name }, semesterSubjects),
                    contentType = MaterialDetailItemContentType(NoSubjectContentType, semesterSubjects),
                ) { MaterialDetailSubjectItem(semesterSubjects, palette, onOpenSubject)(this, it) }
            }
        }

        if (showReport) {
            // Selection and message are reset each time the dialog opens
            var reportType by remember { mutableStateOf("reportTypeOutdated") }
            var reportMessage by remember { mutableStateOf("") }
            // Dismiss, cancel and send all set showReport to false, which removes the dialog. Send
            // builds the mail subject from the localized label of the chosen type plus the file
            // name, and the body from the name, file and URL, followed by the user's message. Both
            // parts go through Uri.encode, so spaces, newlines and & cannot break the mailto
            // query. The toast is shown right after the URI is handed off.
            AlertDialog(
                onDismissRequest = { showReport = false },
                confirmButton = {
                    Button(
                        onClick = {
                            val subject = "[UNEC Hub] ${strings.get(reportType)}: ${item.file}"
                            val body = "Material: ${item.name}\nFile: ${item.file}\nURL: ${item.url}\n\n$reportMessage"
                            val uri = "mailto:feedback@reports.example" +
                                "?subject=" + Uri.encode(subject) +
                                "&body=" + Uri.encode(body)
                            IntentHelpers.openUrl(context, uri)
                            Toast.makeText(context, strings.get("reportSentToast"), Toast.LENGTH_SHORT).show()
                            showReport = false
                        },
                        content = sendButtonContent,
                    )
                },
                dismissButton = {
                    TextButton(onClick = { showReport = false }, content = cancelButtonContent)
                },
                title = reportTitle,
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(s("reportTypeLabel"), color = palette.textMuted, style = MaterialTheme.typography.labelMedium)
                        // Each of the four keys serves both as the chip label through s(key) and
                        // as the value stored in reportType. That value is resolved again with
                        // strings.get for the mail subject. Only the chip equal to reportType
                        // shows as selected.
                        listOf("reportTypeOutdated", "reportTypeWrong", "reportTypeBroken", "reportTypeOther").forEach { key ->
                            FilterChip(
                                selected = reportType == key,
                                onClick = { reportType = key },
                                label = { Text(s(key)) },
                            )
                        }
                        // The message may stay empty, and the mail body then ends with the URL
                        // line and a blank line.
                        OutlinedTextField(
                            value = reportMessage,
                            onValueChange = { reportMessage = it },
                            label = reportMessageLabel,
                            placeholder = reportMessagePlaceholder,
                            minLines = 3,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                },
            )
        }
    }
}

/**
 * Draws one label and value row of the short info card.
 */
@Composable
private fun InfoLine(label: String, value: String) {
    val palette = LocalUnecPalette.current
    // SpaceBetween pushes the label to the left edge and the value to the right. Top alignment
    // keeps their first lines level when the value wraps.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = palette.textMuted, style = MaterialTheme.typography.bodySmall)
        Text(value, color = palette.textPrimary, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
    }
}
