/*
 * Renders a course browser with two modes that share one search field: a filterable list of every
 * catalog material, and a per-year list of subjects split into semesters. Catalog data is read
 * from CatalogRepository, and each mode builds its list inside a remember block keyed on the
 * inputs it reads, so the filtering runs again only when one of those inputs changes. Format, PDF
 * type, favorites-only, mode and search text are local state. Major, year and the favorite set are
 * hoisted: chips call the callbacks, and the caller must pass the new value back before the
 * selection shows. A bottom sheet edits the same filter state, and SubjectRowCard draws each
 * subject row.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Book
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.FilterList
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.data.model.MaterialItem
import com.example.data.model.SubjectSummary
import com.example.data.repository.CatalogRepository
import com.example.ui.components.BadgePill
import com.example.ui.components.MaterialCard
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

/**
 * The opt-in covers the experimental Material3 and layout APIs used below, such as
 * ModalBottomSheet and FlowRow. selectedMajor and selectedYear are never changed here; the chips
 * only report a choice through onSelectMajor and onSelectYear.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MaterialsScreen(
    catalogRepo: CatalogRepository,
    favoriteKeys: Set<String>,
    selectedMajor: String,
    selectedYear: Int,
    showFavoritesOnly: Boolean = false,
    searchQuery: String = "",
    onToggleFavorite: (String) -> Unit,
    onSelectMajor: (String) -> Unit,
    onSelectYear: (Int) -> Unit,
    onOpenSubject: (String) -> Unit,
    onOpenMaterial: (String) -> Unit,
    onPdfOpened: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The palette supplies every color below. stringsProvider is read only for its lang, which is
    // passed to catalogRepo.majorLabel so major chip labels follow the current language.
    val palette = LocalUnecPalette.current
    val stringsProvider = LocalStrings.current
    
    // Internal state
    var courseMode by remember { mutableIntStateOf(0) } // 0 = Materials List, 1 = My Subjects
    // This is seeded from searchQuery only on first composition, because remember has no key here.
    // A different searchQuery passed later does not replace what the user has typed.
    var localSearchQuery by remember { mutableStateOf(searchQuery) }
    // Like the search text, this takes showFavoritesOnly once and is then driven only by the
    // All/Favorites chips.
    var favOnly by remember { mutableStateOf(showFavoritesOnly) }
    var materialFormatFilter by remember { mutableStateOf("all") } // all, test, yazili, extra
    // Holds either "all" or one of the keys of catalogRepo.pdfTypes, since the sheet offers
    // exactly those as chips. It is compared with mat.pdfType in the filter.
    var materialPdfTypeFilter by remember { mutableStateOf("all") }
    // Set to true by the filter chip. It is set back to false by dismissing the sheet or by its
    // Apply button.
    var showFilterSheet by remember { mutableStateOf(false) }
    
    // Derived values from catalog repository
    val allMats = catalogRepo.allMaterials
    // pdfTypes is iterated as key/meta pairs for the sheet's chips, and the same object is handed
    // to every MaterialCard.
    val pdfTypes = catalogRepo.pdfTypes
    
    // Build major options
    val majorOptions = remember {
        // Chip order is always "all" first, then the keys of MAJOR_I18N_AZ in their map order,
        // then "tudifak". Both major chip rows use this list, and it is built once because
        // remember has no key.
        buildList {
            add("all")
            addAll(CatalogRepository.MAJOR_I18N_AZ.keys)
            add(CatalogRepository.TUDIFAK_KEY)
        }
    }

    // Filter logic for materials
    val filteredMats = remember(
        allMats, localSearchQuery, favOnly, favoriteKeys, materialFormatFilter, materialPdfTypeFilter, selectedMajor
    ) {
        // The query goes through the same normAz normalization that produced mat.searchNormalized,
        // so the substring checks below compare like with like.
        val normalizedQ = CatalogRepository.normAz(localSearchQuery)
        // Splitting on single spaces and dropping blanks ignores repeated or edge spaces. For
        // example, a normalized "  alpha  beta " gives ["alpha", "beta"]. An empty query gives no
        // tokens, so the search step is skipped.
        val tokens = normalizedQ.split(" ").filter { it.isNotBlank() }

        // Each check returns false as soon as a material fails it, so a material is kept only if
        // it passes every step in order. The result keeps the order of allMats.
        allMats.filter { mat ->
            // 1. Favorites only filter
            if (favOnly && !favoriteKeys.contains(mat.favKey)) return@filter false

            // 2. Material format filter
            if (materialFormatFilter == "extra" && mat.kind != "extra") return@filter false
            // "all" skips both format checks, and "extra" is handled by the line above. So with
            // "test", for example, only materials whose format equals "test" stay, whatever their
            // kind.
            if (listOf("test", "yazili").contains(materialFormatFilter)) {
                if (mat.format != materialFormatFilter) return@filter false
            }

            // 3. pdf type filter
            if (materialPdfTypeFilter != "all" && mat.pdfType != materialPdfTypeFilter) return@filter false

            // 4. Selected major filter; extra materials are excluded when a major is selected
            if (selectedMajor != "all") {
                // Because extra materials are dropped whenever a major is chosen, choosing the
                // "extra" format together with any major other than "all" always yields an empty
                // list.
                if (mat.kind == "extra") return@filter false
                // A material with no subject is matched using an empty subject name, so the result
                // depends on its code, majors and tudifak fields.
                val matchesMajor = catalogRepo.subjectMatchesMajor(
                    subjectName = mat.subject ?: "", 
                    code = mat.code, 
                    explicitMajors = mat.majors, 
                    explicitTudifak = mat.tudifak, 
                    majorKey = selectedMajor
                )
                if (!matchesMajor) return@filter false
            }

            // 5. Search multi-token search
            if (tokens.isNotEmpty()) {
                // Tokens may appear in any order and anywhere in the text. For example, "beta
                // alpha" matches a material whose normalized text contains both words, but "alpha
                // gamma" does not if gamma is absent.
                val matchesAll = tokens.all { t -> mat.searchNormalized.contains(t) }
                if (!matchesAll) return@filter false
            }

            // Reaching this point means every active filter passed.
            true
        }
    }

    // Subjects of the selected year, grouped by semester
    val (semesterFallSubjects, semesterSpringSubjects, semesterUnknownSubjects) = remember(
        localSearchQuery, selectedYear, selectedMajor
    ) {
        // Each year covers two consecutive terms. For example, selectedYear 3 gives term1 =
        // (3-1)*2+1 = 5 and term2 = 6. Year 1 gives terms 1 and 2.
        val term1 = (selectedYear - 1) * 2 + 1
        val term2 = term1 + 1
        // Unlike the material search, the whole normalized query is used as one substring, not
        // split into tokens. So "alpha beta" matches only if those words appear next to each other
        // in that order.
        val normalizedQ = CatalogRepository.normAz(localSearchQuery)
        
        // A subject is kept when it belongs to the selected major and either the query is blank or
        // the normalized "name code" text contains the query. Including the code lets a search by
        // course code find the subject.
        val baseList = catalogRepo.subjectCatalog.values.filter { s ->
            catalogRepo.subjectMatchesMajor(
                subjectName = s.name, 
                code = s.code, 
                explicitMajors = s.majors, 
                explicitTudifak = s.tudifak, 
                majorKey = selectedMajor
            ) && (normalizedQ.isBlank() || CatalogRepository.normAz(s.name + " " + s.code).contains(normalizedQ))
        }

        // The lists are filled independently, so one subject can land in more than one of them.
        val fall = mutableListOf<SubjectSummary>()
        val spring = mutableListOf<SubjectSummary>()
        val unknown = mutableListOf<SubjectSummary>()

        baseList.forEach { s ->
            val terms = catalogRepo.subjectSemesters(s.name, s.code, s.entries, selectedMajor)
            // A subject taught in both terms of the year is added to both fall and spring and
            // appears twice on screen.
            if (terms.contains(term1)) fall.add(s)
            if (terms.contains(term2)) spring.add(s)
            // Subjects with no known semesters are shown only under year 1, so they are not
            // repeated in every year.
            if (terms.isEmpty() && selectedYear == 1) unknown.add(s)
        }

        // Each group is sorted by name on its own. The Triple is destructured into the three vals
        // above in the order fall, spring, unknown.
        Triple(
            fall.sortedBy { it.name },
            spring.sortedBy { it.name },
            unknown.sortedBy { it.name }
        )
    }

    // Counts how many of the three sheet filters differ from "all". Favorites-only and search are
    // not counted. For example, format "test" with a major selected gives 2, and the chip then
    // reads "title (2)".
    val activeFiltersCount = listOf(
        materialFormatFilter != "all",
        materialPdfTypeFilter != "all",
        selectedMajor != "all"
    ).count { it }

    // TopCenter keeps the width-limited column centered at the top on screens wider than the
    // column.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The 860dp cap stops lists and fields from stretching across very wide screens.
        Column(
            modifier = Modifier
                .widthIn(max = 860.dp)
                .fillMaxSize()
        ) {
            // Course mode toggle
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                // Mode 0 shows the materials list and mode 1 shows the subjects grouped by
                // semester. Switching modes keeps all filter and search state.
                SegmentedButton(
                    modifier = Modifier.testTag("courses_mode_all"),
                    selected = courseMode == 0,
                    onClick = { courseMode = 0 },
                    shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                    label = { 
                        Text(s("courseModeAll")) 
                    }
                )
                // Selecting this mode swaps the materials content for the year and major chips and
                // the semester lists below.
                SegmentedButton(
                    modifier = Modifier.testTag("courses_mode_subjects"),
                    selected = courseMode == 1,
                    onClick = { courseMode = 1 },
                    shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                    label = { 
                        Text(s("courseModeSubjects")) 
                    }
                )
            }

            // One field serves both modes. Each edit changes localSearchQuery, which is a key of
            // both remember blocks, so whichever list is visible is rebuilt.
            OutlinedTextField(
                value = localSearchQuery,
                onValueChange = { localSearchQuery = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .testTag("materials_search_input"),
                placeholder = { Text(s("matSearchPlaceholder")) },
                leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                trailingIcon = {
                    if (localSearchQuery.isNotEmpty()) {
                        // The clear button appears only while there is text. Clearing it restores
                        // the unfiltered search in both modes.
                        IconButton(onClick = { localSearchQuery = "" }) {
                            Icon(Icons.Rounded.Close, s("btnClose"))
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(14.dp)
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Everything inside this branch reads filteredMats. The else branch reads only the
            // semester lists.
            if (courseMode == 0) {
                // --- MATERIALS TAB CONTENT ---
                // Materials Filter chips with filter shortcut
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // All/Fav toggle chips
                    FilterChip(
                        modifier = Modifier.testTag("chip_materials_all"),
                        selected = !favOnly,
                        onClick = { favOnly = false },
                        label = { Text(s("matFilterAll")) }
                    )
                    // The number in the label is the size of the whole favorite set, not how many
                    // favorites pass the other filters.
                    FilterChip(
                        modifier = Modifier.testTag("chip_materials_fav"),
                        selected = favOnly,
                        onClick = { favOnly = true },
                        label = { Text("${s("matFilterFav")} (${favoriteKeys.size})") }
                    )

                    // Filter button shortcut
                    FilterChip(
                        modifier = Modifier.testTag("chip_materials_filter"),
                        selected = activeFiltersCount > 0,
                        onClick = { showFilterSheet = true },
                        label = { 
                            if (activeFiltersCount > 0) {
                                // The count is shown only when at least one sheet filter is
                                // active. The chip also appears selected in that case.
                                Text("${s("matFilterTitle")} ($activeFiltersCount)")
                            } else {
                                Text(s("matFilterTitle"))
                            }
                        },
                        leadingIcon = { Icon(Icons.Rounded.FilterList, contentDescription = null) }
                    )
                }

                // Shows how many materials survived every filter, including the search text.
                Text(
                    text = s("matCount", "n" to filteredMats.size),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    style = MaterialTheme.typography.labelMedium,
                    color = palette.textMuted
                )

                // An empty result can come from any of the filters, not only from favorites. Only
                // the message changes with favOnly.
                if (filteredMats.isEmpty()) {
                    // Empty States
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The favorites wording is chosen whenever favOnly is on, even if
                            // search or the sheet filters emptied the list.
                            Text(
                                text = if (favOnly) s("matEmptyFav") else s("matEmpty"),
                                style = MaterialTheme.typography.titleMedium,
                                color = palette.textPrimary,
                                fontWeight = FontWeight.SemiBold
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            Text(
                                text = if (favOnly) s("matEmptyFavHint") else s("matEmptyHint"),
                                style = MaterialTheme.typography.bodySmall,
                                color = palette.textMuted
                            )
                        }
                    }
                } else {
                    // Only this list scrolls. The chips and the count above stay fixed.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // favKey is both the favorite lookup key and the lazy item key. It must be
                        // unique across filteredMats, because LazyColumn rejects duplicate keys.
                        items(
                            count = filteredMats.size,
                            key = MaterialsKeyMapper({ (it as MaterialItem).favKey }, filteredMats),
                            contentType = MaterialsContentTypeMapper(MaterialsNoContentType, filteredMats)
                        ) { MaterialItemContent(filteredMats, favoriteKeys, pdfTypes, onToggleFavorite, onOpenMaterial, onPdfOpened)(this, it) }
                    }
                }
            } else {
                // --- MY SUBJECTS: COURSES TAB SUBJECT LIST CONTENT ---
                // Year Chips
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    (1..4).forEach { yr ->
                        FilterChip(
                            modifier = Modifier.testTag("year_chip_$yr"),
                            selected = selectedYear == yr,
                            onClick = { onSelectYear(yr) },
                            label = { Text(s("yearShort", "y" to yr)) }
                        )
                    }
                }

                // Major selection chips
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Tapping a chip only calls onSelectMajor. The highlight moves once the caller
                    // passes the new selectedMajor, which also filters the materials list.
                    majorOptions.forEach { maj ->
                        val label = if (maj == "all") s("majorAll") else catalogRepo.majorLabel(maj, stringsProvider.lang)
                        // Labels are limited to one line here so that long major names keep the
                        // scrolling row a single row high.
                        FilterChip(
                            selected = selectedMajor == maj,
                            onClick = { onSelectMajor(maj) },
                            label = { Text(label, maxLines = 1) }
                        )
                    }
                }

                // The message appears when the major, year and search leave nothing in any group.
                // That includes a search that matches no subject.
                if (semesterFallSubjects.isEmpty() && semesterSpringSubjects.isEmpty() && semesterUnknownSubjects.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = s("noMajorSubjects"),
                            style = MaterialTheme.typography.bodyMedium,
                            color = palette.textMuted
                        )
                    }
                } else {
                    // Each group is a heading item followed by its subjects. A group is skipped
                    // entirely when it is empty.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Headings are separate items without keys, so only the subject rows carry
                        // stable keys.
                        if (semesterFallSubjects.isNotEmpty()) {
                            item {
                                Text(
                                    text = s("semesterFall"),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = palette.accent2,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(top = 4.dp)
                                )
                            }
                            // The "fall_" and "spring_" prefixes keep the keys unique when one
                            // subject is listed in both groups.
                            items(
                                count = semesterFallSubjects.size,
                                key = SubjectsKeyMapper({ "fall_${(it as SubjectSummary).name}" }, semesterFallSubjects),
                                contentType = SubjectsContentTypeMapper(SubjectsNoContentType, semesterFallSubjects)
                            ) { SubjectItemContent(semesterFallSubjects, onOpenSubject)(this, it) }
                        }
                        // Same layout as the fall group. Its slightly larger top padding separates
                        // it from the list above.
                        if (semesterSpringSubjects.isNotEmpty()) {
                            item {
                                Text(
                                    text = s("semesterSpring"),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = palette.accent2,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(top = 8.dp)
                                )
                            }
                            items(
                                count = semesterSpringSubjects.size,
                                key = SubjectsKeyMapper({ "spring_${(it as SubjectSummary).name}" }, semesterSpringSubjects),
                                contentType = SubjectsContentTypeMapper(SubjectsNoContentType, semesterSpringSubjects)
                            ) { SubjectItemContent(semesterSpringSubjects, onOpenSubject)(this, it) }
                        }
                        // This group can only be non-empty for year 1, as decided when the lists
                        // were built. Its heading uses the muted color instead of the accent.
                        if (semesterUnknownSubjects.isNotEmpty()) {
                            item {
                                Text(
                                    text = s("semesterUnknown"),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = palette.textMuted,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(top = 8.dp)
                                )
                            }
                            // The "unk_" prefix keeps these keys apart from the other two groups.
                            items(
                                count = semesterUnknownSubjects.size,
                                key = SubjectSummaryItemKey({ "unk_${it.name}" }, semesterUnknownSubjects),
                                contentType = SubjectSummaryItemContentType(NoSubjectContentType, semesterUnknownSubjects)
                            ) { SubjectSummaryItemContent(semesterUnknownSubjects, onOpenSubject)(this, it) }
                        }
                    }
                }
            }
        }
    }

    // Filter Bottom Sheet
    if (showFilterSheet) {
        // The sheet is drawn outside the Box, so it is composed only while showFilterSheet is
        // true. Dismissing it hides it without undoing any choice.
        ModalBottomSheet(
            onDismissRequest = { showFilterSheet = false },
            containerColor = palette.surface
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Text(
                    text = s("matFilterTitle"),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )

                // Format Filters
                Text(
                    text = s("matFilterFormat"),
                    style = MaterialTheme.typography.labelLarge,
                    color = palette.textMuted
                )
                // FlowRow wraps the four format chips onto new lines on narrow screens instead of
                // scrolling them.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The keys must match the values the material filter tests: "all", "test",
                    // "yazili" and "extra".
                    val formats = listOf(
                        "all" to s("matFilterAll"),
                        "test" to s("formatTest"),
                        "yazili" to s("formatWritten"),
                        "extra" to s("extraMaterial")
                    )
                    formats.forEach { (key, txt) ->
                        FilterChip(
                            selected = materialFormatFilter == key,
                            onClick = { materialFormatFilter = key },
                            label = { Text(txt) }
                        )
                    }
                }

                // PDF Type Filters
                Text(
                    text = s("matFilterType"),
                    style = MaterialTheme.typography.labelLarge,
                    color = palette.textMuted
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The "all" chip is added by hand because pdfTypes holds only real types.
                    FilterChip(
                        selected = materialPdfTypeFilter == "all",
                        onClick = { materialPdfTypeFilter = "all" },
                        label = { Text(s("matFilterAll")) }
                    )
                    // Each chip writes its map key into the filter, so every selectable value is a
                    // key that mat.pdfType is compared with.
                    pdfTypes.forEach { (key, meta) ->
                        FilterChip(
                            selected = materialPdfTypeFilter == key,
                            onClick = { materialPdfTypeFilter = key },
                            label = { Text(meta.label) }
                        )
                    }
                }

                // Major filter in sheet
                Text(
                    text = s("matFilterMajor"),
                    style = MaterialTheme.typography.labelLarge,
                    color = palette.textMuted
                )
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // These chips go through the same onSelectMajor as the subjects tab. Choosing
                    // a major here therefore also changes the subject lists.
                    majorOptions.forEach { maj ->
                        val label = if (maj == "all") s("majorAll") else catalogRepo.majorLabel(maj, stringsProvider.lang)
                        FilterChip(
                            selected = selectedMajor == maj,
                            onClick = { onSelectMajor(maj) },
                            label = { Text(label) }
                        )
                    }
                }

                // Reset + Apply buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Reset clears format and PDF type locally and asks the caller to set major to
                    // "all". Favorites-only and the search text are left as they are.
                    OutlinedButton(
                        onClick = {
                            materialFormatFilter = "all"
                            materialPdfTypeFilter = "all"
                            onSelectMajor("all")
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                    ) {
                        Text(s("matFilterReset"))
                    }
                    // Every chip already changes the live filter state, so Apply only closes the
                    // sheet.
                    Button(
                        onClick = { showFilterSheet = false },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                    ) {
                        Text(s("matFilterApply"))
                    }
                }
                // Leaves space under the buttons at the bottom of the sheet.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

// --- Subject Summary Card for My Subjects Mode ---
@Composable
internal fun SubjectRowCard(summary: SubjectSummary, onClick: () -> Unit) {
    val palette = LocalUnecPalette.current
    // The whole card is one click target. The test tag includes the subject name, so each card can
    // be found by name.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("subject_card_${summary.name}"),
        shape = RoundedCornerShape(16.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.border)
    ) {
        // The row holds the icon, a text column that takes the remaining width through weight(1f),
        // and a trailing arrow.
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon section
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .padding(end = 2.dp),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative and has no content description, because the subject name
                // is read from the text beside it.
                Icon(
                    imageVector = Icons.Rounded.Book,
                    contentDescription = null,
                    tint = palette.accent2
                )
            }
            // Fixed gap between the icon box and the text column.
            Spacer(modifier = Modifier.width(10.dp))

            // Content block
            Column(modifier = Modifier.weight(1f)) {
                // Long names are cut at two lines with an ellipsis so that every card stays the
                // same size.
                Text(
                    text = summary.name,
                    style = MaterialTheme.typography.titleSmall,
                    color = palette.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Up to three badges appear in order: format, code and material count. The count
                // badge is always shown and uses summary.entries.size, so a subject with no
                // entries shows zero.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Badges
                    if (summary.type == "test") {
                        // Only the exact type values "test" and "yazili" get a format badge. Any
                        // other type shows none.
                        BadgePill(text = s("formatTest"), color = palette.fcTests, containerColor = palette.fcTests.copy(alpha = 0.14f))
                    } else if (summary.type == "yazili") {
                        BadgePill(text = s("formatWritten"), color = palette.warning, containerColor = palette.warning.copy(alpha = 0.14f))
                    }

                    // The code badge is left out when the code is empty or only spaces.
                    if (summary.code.isNotBlank()) {
                        BadgePill(
                            text = summary.code, 
                            color = palette.textMuted, 
                            containerColor = palette.surfaceInner
                        )
                    }

                    // Materials Count Badge
                    BadgePill(
                        text = s("matCount", "n" to summary.entries.size), 
                        color = palette.accent2, 
                        containerColor = palette.surfaceInner
                    )
                }
            }

            // A trailing arrow that marks the card as navigable. It has no content description of
            // its own.
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                tint = palette.textMuted
            )
        }
    }
}
