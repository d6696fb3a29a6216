/*
 * Renders the study-plan screen for one major, built on the repository's curriculum map. The
 * repository data is narrowed to visible semester groups by the year chip and the search text. It
 * is also summed into completed and total credits across all eight semesters. Completion comes
 * from isSubjectCompleted, which joins the override map from observeOverrides with the student's
 * current year. Major changes, override toggles and subject taps go back to the caller through
 * callbacks, so this composable only keeps the year filter, the search text and the
 * code-visibility switch.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.model.CurriculumSubjectJson
import com.example.data.repository.CatalogRepository
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

import kotlinx.coroutines.flow.Flow

/**
 * Curriculum screen (nav: Plan):
 *   - a progress card (completed credits out of total + LinearProgressIndicator),
 *   - a major picker chip row – label in the UI language,
 *   - a search box (filters subjects across the shown years),
 *   - a filter chip row with 0 = "All" and 1..4 = years,
 *   - a "Show subject codes" switch,
 *   - grouped semesters (each semester header + subject list),
 *   - per-subject: a card with a checkbox to toggle completed.
 *       • Completion = if manually set via the toggle -> use that; otherwise
 *         derived from the student's year (semester order (s+1)/2 <
 *         currentYear -> completed).
 */
@Composable
fun CurriculumScreen(
    catalogRepo: CatalogRepository,
    selectedMajor: String,
    currentYear: Int,
    observeOverrides: (String) -> Flow<Map<String, Boolean>>,
    onSelectMajor: (String) -> Unit,
    onToggleOverride: (String, String, Boolean) -> Unit,
    onOpenSubject: (String) -> Unit,
    onSearchMaterials: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val p = LocalUnecPalette.current
    val strings = LocalStrings.current

    // Remembered without a key, so the major list is read from the repository once while this
    // composable stays in composition.
    val majors = remember { catalogRepo.curriculumMajors.keys.toList() }
    // A selectedMajor that is not in the list falls back to the first major, so the chips and the
    // lookup below always agree on which major is current.
    val major = if (majors.contains(selectedMajor)) selectedMajor else majors.firstOrNull().orEmpty()
    val majorJson = catalogRepo.curriculumMajors[major]

    // Starts as an empty map until the flow emits, so on the first frame every subject's
    // completion comes only from currentYear.
    val overrides by observeOverrides(major).collectAsState(initial = emptyMap())
    // Not keyed on the major, so the chosen year filter stays in place when the user switches
    // majors.
    var selectedYear by remember { mutableIntStateOf(0) }   // 0=All, 1..4
    var search by remember { mutableStateOf("") }
    // The MutableState object is kept in its own variable because the object itself is handed to
    // each subject row below, while the next line only delegates reads and writes for the switch.
    val showCodesState = remember { mutableStateOf(true) }
    var showCodes by showCodesState

    // Visible semester groups under the current year/search filters.
    val groups: List<Pair<Int, List<CurriculumSubjectJson>>> = remember(majorJson, selectedYear, search) {
        if (majorJson == null) emptyList() else {
            // Each year covers two semesters: year 2 gives 3..4 and year 4 gives 7..8, while 0
            // (All) or any value outside 1..4 gives 1..8.
            val semRange = if (selectedYear in 1..4) (1 + (selectedYear - 1) * 2)..(selectedYear * 2)
                else (1..8)
            // The query and each subject's text go through the same normAz call, so the contains
            // check compares like with like. A blank query keeps every subject.
            val term = CatalogRepository.normAz(search)
            semRange.mapNotNull { s ->
                val items = majorJson.semesterList(s).filter { st ->
                    term.isBlank() ||
                        CatalogRepository.normAz(st.name + " " + (listOfNotNull(st.code) + st.codes).joinToString(" "))
                            .contains(term)
                }
                // Semesters with no matching subjects are dropped, so no header appears for them.
                if (items.isEmpty()) null else s to items
            }
        }
    }

    // Credit summary over the whole curriculum of the selected major.
    val (completedCredits, totalCredits) = remember(majorJson, overrides, currentYear) {
        // Totals walk semesters 1..8 on their own, so the year filter and the search text never
        // change the credit figures.
        if (majorJson == null) 0 to 0 else {
            var total = 0
            var done = 0
            for (s in 1..8) for (st in majorJson.semesterList(s)) {
                total += st.credit
                // Example: with currentYear 3 and no override, a 5-credit subject in semester 4
                // counts because (4+1)/2 = 2 < 3, while one in semester 5 does not because 3 < 3
                // is false.
                if (isSubjectCompleted(currentYear, overrides, s, st)) done += st.credit
            }
            done to total
        }
    }

    // Caps the list at 860dp and centers it, so wide screens get a centered column.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier.widthIn(max = 860.dp).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // --- header card: title + progress + major tabs ---
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = p.surface,
                    border = BorderStroke(1.dp, p.border),
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            s("navPlan"),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Text(
                            s("currHeaderSub"),
                            style = MaterialTheme.typography.bodySmall,
                            color = p.textMuted,
                        )
                        // Major chip row (scrollable on narrow screens).
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // A chip click only reports the major to the caller. The highlight
                            // moves only once the caller passes a new selectedMajor back in.
                            majors.forEach { m ->
                                FilterChip(
                                    selected = m == major,
                                    onClick = { onSelectMajor(m) },
                                    label = { Text(catalogRepo.majorLabel(m, strings.lang)) },
                                    modifier = Modifier.testTag("curr_major_$m"),
                                )
                            }
                        }
                        // Progress summary.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                s("currCompletedCredits"),
                                style = MaterialTheme.typography.labelLarge,
                                color = p.textMuted,
                            )
                            Text(
                                "$completedCredits / $totalCredits",
                                fontWeight = FontWeight.Bold,
                                color = p.accent2,
                                style = MaterialTheme.typography.titleSmall,
                            )
                        }
                        // The zero-total guard keeps a major with no credits from dividing by
                        // zero, and coerceIn keeps the bar within 0..1.
                        LinearProgressIndicator(
                            progress = {
                                if (totalCredits == 0) 0f
                                else (completedCredits.toFloat() / totalCredits.toFloat()).coerceIn(0f, 1f)
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            // --- search box ---
            item {
                // Each keystroke updates search, which is a key of the groups remember, so the
                // semester groups are filtered again on every change.
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it },
                    modifier = Modifier.fillMaxWidth().testTag("curr_search_input"),
                    placeholder = { Text(s("currSearchPlaceholder")) },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                )
            }

            // --- filter row + show-codes switch ---
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the chips the width left in the outer row, and horizontal
                    // scrolling keeps all five chips reachable on narrow screens.
                    Row(
                        modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Setting 0 here selects the 1..8 range in the groups computation.
                        FilterChip(
                            selected = selectedYear == 0,
                            onClick = { selectedYear = 0 },
                            label = { Text(s("currAllSemesters")) },
                        )
                        (1..4).forEach { year ->
                            FilterChip(
                                selected = selectedYear == year,
                                onClick = { selectedYear = year },
                                label = { Text(s("yearShort", "y" to year)) },
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        s("currShowCodes"),
                        style = MaterialTheme.typography.bodySmall,
                        color = p.textMuted,
                    )
                    // Flipping the switch writes to showCodesState, which every subject row
                    // shares, so all rows follow the same setting.
                    Switch(
                        checked = showCodes,
                        onCheckedChange = { showCodes = it },
                    )
                }
            }

            // --- semester groups ---
            groups.forEach { (semNum, items) ->
                item(key = "sem_hdr_$semNum") {
                    // The header key uses a sem_hdr_ prefix, which keeps it apart from the sub_
                    // keys of subject rows in the same lazy list.
                    Text(
                        s("semesterNum", "s" to semNum),
                        style = MaterialTheme.typography.titleMedium,
                        color = p.accent2,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
                // Row keys combine the semester number and the subject name. Subject names
                // therefore need to be unique within a semester for the lazy list keys to stay
                // distinct.
                items(
                    count = items.size,
                    key = CurriculumSubjectItemKey({ "sub_${semNum}_${(it as CurriculumSubjectJson).name}" }, items),
                    contentType = CurriculumSubjectItemContentType(NoContentType, items),
                ) {
                    // The row receives the override map, the current year, the major and the
                    // toggle callback, so each checkbox can show and change the same completion
                    // state that the credit summary uses.
                    CurriculumSubjectItemContent(
                        items, semNum, p, onOpenSubject, onSearchMaterials, currentYear, overrides,
                        catalogRepo, onToggleOverride, major, showCodesState,
                    )(this, it)
                }
            }

            // The tip text is always the last list item and stays visible whatever the filters
            // show.
            item {
                Text(
                    text = s("currTip"),
                    style = MaterialTheme.typography.bodySmall,
                    color = p.textMuted,
                    modifier = Modifier.padding(vertical = 8.dp),
                )
            }
        }
    }
}

/** Completion logic: override wins; otherwise derived from the student's year. */
internal fun isSubjectCompleted(
    currentYear: Int,
    overrides: Map<String, Boolean>,
    semester: Int,
    subject: CurriculumSubjectJson,
): Boolean {
    // Overrides are looked up by a key made of the semester number, two colons and the subject
    // name, for example "3::Calculus". The override map has to use this same format for a manual
    // toggle to take effect.
    val k = "$semester::${subject.name}"
    // Any stored value wins, including an explicit false, so a subject marked not done stays
    // incomplete even when its year has passed.
    overrides[k]?.let { return it }
    // A current year of zero or below means no year-based completion, so only overrides can mark
    // subjects done.
    if (currentYear <= 0) return false
    // Integer division maps semesters 1,2 to 1; 3,4 to 2; and so on. With currentYear 2, semesters
    // 1 and 2 are completed and semester 3 is not.
    return (semester + 1) / 2 < currentYear
}
