/*
 * Loads the app's catalogue JSON (materials, curriculum and compass articles), preferring sections
 * from a size-limited, decodable mobile-catalog.json in the app's files directory over the bundled
 * asset files, and derives search and filter structures from it. The raw sections decode lazily on
 * first access. allMaterials, subjectCatalog and testBankSubjects are built from materialsCatalog,
 * and subjectCatalog also reads allMaterials and the curriculum. The filtering methods match
 * subjects to majors and semesters through the canonical names produced by the companion's
 * normalisers, and per-major lookups are memoised in majorIndexCache, a plain mutable map.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.model.CompassArticleJson
import com.example.data.model.CurriculumBundleJson
import com.example.data.model.CurriculumMajorJson
import com.example.data.model.MaterialAlias
import com.example.data.model.MaterialItem
import com.example.data.model.MaterialsCatalogJson
import com.example.data.model.MobileCatalogJson
import com.example.data.model.PdfTypeMeta
import com.example.data.model.SubjectSummary
import com.example.data.model.TestSourceFile
import java.io.File
import java.net.URLEncoder
import java.text.Normalizer
import java.time.OffsetDateTime
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Local catalogue source — all JSON lives in `assets/`.
 *
 * If the file system holds a usable `mobile-catalog.json`, its sections win over
 * the files in `assets/`.
 *
 * The heavy computations (PDF index, curriculum map) are built lazily and once,
 * only from the JSON, and cached; [prepareOfflineIndex] warms them up in advance.
 */
class CatalogRepository(private val context: Context) {

    // Unknown keys are ignored.
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Evaluated eagerly during construction. Any exception (I/O or JSON decoding) becomes null,
     * and so does a decoded catalogue that fails isUsable, so each lazy section below falls back
     * to its asset file.
     */
    private val cachedCatalog: MobileCatalogJson? = runCatching {
        val file = File(context.filesDir, "mobile-catalog.json")
        val len = file.length()
        // File.length() returns 0 for a missing file, so a missing or empty file and anything over
        // MAX_CATALOG_BYTES are rejected before the text is read; e.g. length 2_000_001 gives
        // null.
        if (len !in 1..MAX_CATALOG_BYTES) return@runCatching null
        json.decodeFromString<MobileCatalogJson>(file.readText())
            .takeIf { it.isUsable() }
    }.getOrNull()

    /**
     * Precedence: a non-null materials section of cachedCatalog wins; otherwise the asset text is
     * decoded. An exception from opening or decoding the asset propagates out of the lazy
     * initializer to the first reader.
     */
    val materialsCatalog: MaterialsCatalogJson by lazy {
        val text = context.assets.open("materials.json").bufferedReader().use { it.readText() }
        cachedCatalog?.materials
            ?: json.decodeFromString<MaterialsCatalogJson>(text)
    }
    /**
     * Same precedence as materialsCatalog, using the curriculum section and curriculum.json.
     */
    val curriculumBundle: CurriculumBundleJson by lazy {
        val text = context.assets.open("curriculum.json").bufferedReader().use { it.readText() }
        cachedCatalog?.curriculum
            ?: json.decodeFromString<CurriculumBundleJson>(text)
    }
    /**
     * Same precedence as materialsCatalog, using the compass section and compass.json.
     */
    val compassArticles: List<CompassArticleJson> by lazy {
        val text = context.assets.open("compass.json").bufferedReader().use { it.readText() }
        cachedCatalog?.compass
            ?: json.decodeFromString<List<CompassArticleJson>>(text)
    }

    /**
     * Lazy chain: allMaterials needs materialsCatalog, and subjectCatalog needs allMaterials,
     * materialsCatalog and curriculumBundle, so the first access to subjectCatalog builds all of
     * them.
     */
    val allMaterials: List<MaterialItem> by lazy { buildIndex() }
    val subjectCatalog: Map<String, SubjectSummary> by lazy { buildSubjectCatalog() }
    val testBankSubjects: Map<String, List<TestSourceFile>> by lazy { buildTestBankCatalog() }

    /**
     * Prepares all the heavy lazy computations (PDF index + curriculum map).
     *
     * They come only from the JSON and are cached — later calls are cheap.
     */
    fun prepareOfflineIndex() {
        // Reading each property forces its lazy initializer; testBankSubjects is not touched here
        // and is built on its first use.
        allMaterials
        subjectCatalog
        curriculumBundle
        compassArticles
    }

    /**
     * Getter, not a stored copy: it re-reads the lazy catalogue on every call.
     */
    val pdfTypes: Map<String, PdfTypeMeta> get() = materialsCatalog.pdfTypes

    val curriculumMajors: Map<String, CurriculumMajorJson> get() = curriculumBundle.curriculumData

    /**
     * Lookup order: the tudifak key gives a fixed label, "en" uses the English table, and any
     * other lang uses the Azerbaijani table; both then fall back to the curriculum major's name
     * and finally to the key itself, so an unknown key "x" returns "x".
     */
    fun majorLabel(key: String, lang: String): String {
        if (key == TUDIFAK_KEY) return "Tudifak"
        return if (lang == "en") MAJOR_I18N_EN[key] ?: (curriculumMajors[key]?.name ?: key)
        else MAJOR_I18N_AZ[key] ?: (curriculumMajors[key]?.name ?: key)
    }

    // ── PDF materials ─────────────────────────────────────────────────────
    private fun buildIndex(): List<MaterialItem> {
        // Keyed by favKey so that a file listed under several subjects or courses yields one item;
        // insertion order is kept until the final sort.
        val seen = LinkedHashMap<String, MaterialItem>()
        for ((course, grp) in materialsCatalog.data) {
            for ((subject, se) in grp.subjects) {
                // Subject-level code, trimmed; null becomes "", which is the fallback when a PDF
                // has no code of its own.
                val groupCode = se.code?.trim().orEmpty()
                for (p in se.pdfs) {
                    val favKey = "pdf/${p.file}"
                    // Identity records for this file. When present they define the aliases and the
                    // canonical course and subject instead of the section the loop is in.
                    val linkedIdentities = materialsCatalog.materialIdentities[favKey].orEmpty()
                    // The PDF's own code wins only when non-blank after trimming; e.g. p.code " "
                    // trims to "", turns into null and falls back to groupCode.
                    val primaryCode = p.code?.trim()?.ifEmpty { null } ?: groupCode
                    val groupedAlias = MaterialAlias(
                        course = course,
                        subject = subject,
                        code = primaryCode,
                        format = se.type,
                        semester = se.semester,
                    )
                    // Each identity becomes an alias; a missing code, empty type or null semester
                    // is filled from the current section.
                    val aliases = linkedIdentities.map { identity ->
                        MaterialAlias(
                            course = identity.course,
                            subject = identity.subject,
                            code = identity.code ?: primaryCode,
                            format = identity.type.ifEmpty { se.type },
                            semester = identity.semester ?: se.semester,
                        )
                    }
                    // Repeat sighting of a file: with identities, the first item already carries
                    // every alias, so nothing is added; without them, each further section appends
                    // its own grouped alias to the stored item.
                    val existing = seen[favKey]
                    if (existing != null) {
                        if (aliases.isEmpty()) {
                            seen[favKey] = existing.copy(aliases = existing.aliases + groupedAlias)
                        }
                        continue
                    }
                    // The first identity decides the canonical fields; without identities the
                    // section being scanned does.
                    val primary = aliases.firstOrNull()
                    val canonicalCourse = primary?.course ?: course
                    val canonicalSubject = primary?.subject ?: subject
                    val canonicalFormat = primary?.format ?: se.type
                    val canonicalSemester = primary?.semester ?: se.semester
                    val canonicalCode = primary?.code ?: primaryCode
                    // id is "course|subject|file" built from the canonical values.
                    val item = MaterialItem(
                        id = "$canonicalCourse|$canonicalSubject|${p.file}",
                        kind = "pdf",
                        course = canonicalCourse,
                        subject = canonicalSubject,
                        name = p.name,
                        file = p.file,
                        addedAt = p.addedAt,
                        url = materialsCatalog.base + "pdf/" + pathSegment(p.file),
                        favKey = favKey,
                        format = canonicalFormat,
                        semester = canonicalSemester,
                        pdfType = p.pdfType,
                        code = canonicalCode,
                        majors = se.majors,
                        tudifak = se.tudifak,
                        aliases = aliases.ifEmpty { listOf(groupedAlias) },
                        searchNormalized = normAz(buildList {
                            // Search text: name, subject, file name, code and the PDF type's
                            // label, plus every alias subject and code, joined with spaces and
                            // passed through normAz.
                            add(p.name); add(canonicalSubject); add(p.file); add(canonicalCode)
                            add(materialsCatalog.pdfTypes[p.pdfType]?.label ?: "")
                            for (a in aliases.ifEmpty { listOf(groupedAlias) }) { add(a.subject); add(a.code) }
                        }.joinToString(" ")),
                    )
                    seen[favKey] = item
                }
            }
        }
        // Extras use a separate "pdf-extra/" favKey prefix, so they never collide with PDF
        // entries; a file repeated across courses keeps its first occurrence.
        for ((course, arr) in materialsCatalog.extrasData) {
            for (p in arr) {
                val favKey = "pdf-extra/${p.file}"
                if (seen.containsKey(favKey)) continue
                // Only the first identity's course is used, and only when it is not blank.
                val linkedCourse = materialsCatalog.materialIdentities[favKey]
                    ?.firstOrNull()
                    ?.course
                    ?.takeIf { it.isNotBlank() }
                val canonicalCourse = linkedCourse ?: course
                // The subject slot of the id stays empty, giving "course||file".
                val item = MaterialItem(
                    id = "$canonicalCourse||${p.file}",
                    kind = "extra",
                    course = canonicalCourse,
                    subject = null,
                    name = p.name,
                    file = p.file,
                    addedAt = p.addedAt,
                    url = materialsCatalog.extrasBase + pathSegment(p.file),
                    favKey = favKey,
                    format = "",
                    semester = null,
                    pdfType = p.pdfType,
                    code = "",
                    desc = p.desc,
                    searchNormalized = normAz(listOf(p.name, p.file, p.desc, materialsCatalog.pdfTypes[p.pdfType]?.label ?: "").joinToString(" ")),
                )
                seen[favKey] = item
            }
        }
        // Newest first. Missing or unparsable dates map to 0 and sink to the end;
        // sortedByDescending is stable, so ties keep insertion order.
        return seen.values.sortedByDescending { parseDateMillis(it.addedAt) }
    }

    /**
     * Groups PDF items by subject into summaries, with type, code and majors taken from the first
     * catalogue section that names the subject.
     */
    private fun buildSubjectCatalog(): Map<String, SubjectSummary> {
        val grouped = LinkedHashMap<String, MutableList<MaterialItem>>()
        // subject → (type, code, cover)
        val meta = LinkedHashMap<String, Triple<String, String, Pair<List<String>, Boolean>>>()
        // subject → owning course string, filled once per subject.
        val courseOf = LinkedHashMap<String, String>()
        // A subject's course comes from its identities first, otherwise from its catalogue section.
        val identityOrdered = materialsCatalog.materialIdentities.values.flatten()
        // The first section that defines a subject wins its meta and course; later sections with
        // the same subject name are skipped.
        for ((course, grp) in materialsCatalog.data) {
            for ((subj, se) in grp.subjects) {
                if (subj in courseOf) continue
                // Course of the first identity, in map iteration order, whose subject matches;
                // otherwise the section's course.
                val owner = identityOrdered.firstOrNull { it.subject == subj }?.course ?: course
                courseOf[subj] = owner
                val subjectCode = se.code?.trim().orEmpty()
                // Subject code if set, otherwise the trimmed code of the first PDF that has a
                // non-blank one, else "".
                val groupCode = subjectCode.ifEmpty {
                    se.pdfs.firstOrNull { !it.code.isNullOrBlank() }?.code?.trim().orEmpty()
                }
                // The Triple holds type, code and a pair of (majors, tudifak flag).
                meta[subj] = Triple(se.type, groupCode, se.majors to se.tudifak)
            }
        }
        // Grouping uses the item's canonical subject from buildIndex, which may come from an
        // identity; such a subject may have no meta entry and gets the defaults on the next lines.
        for (m in allMaterials) {
            if (m.kind != "pdf" || m.subject.isNullOrBlank()) continue
            grouped.getOrPut(m.subject) { ArrayList() }.add(m)
        }
        val out = LinkedHashMap<String, SubjectSummary>()
        for ((subject, items) in grouped) {
            val (type, code, cover) = meta[subject] ?: Triple("", "", emptyList<String>() to false)
            // "all" collects semesters across every curriculum major.
            val semesters = subjectSemesters(subject, code, items, "all")
            // Fixed fallback course used when the subject never appeared as a catalogue section.
            val course = courseOf[subject] ?: "1-ci kurs"
            val sorted = items.sortedByDescending { parseDateMillis(it.addedAt) }
            out[subject] = SubjectSummary(
                name = subject, type = type, code = code, legacyCourse = course,
                majors = cover.first, tudifak = cover.second,
                entries = sorted, semesters = semesters,
            )
        }
        return out
    }

    /**
     * Builds, for subjects in sections of type "test", a list of downloadable PDF files per
     * subject.
     */
    private fun buildTestBankCatalog(): Map<String, List<TestSourceFile>> {
        val grouped = LinkedHashMap<String, LinkedHashMap<String, TestSourceFile>>()

        for ((course, grp) in materialsCatalog.data) {
            for ((subject, se) in grp.subjects) {
                if (se.type != "test") continue
                for (p in se.pdfs) {
                    // Only plain names ending in .pdf (any case) with no slash or backslash pass:
                    // "Quiz.PDF" is kept and "a/b.pdf" is skipped.
                    val safeName = p.file.endsWith(".pdf", ignoreCase = true) &&
                        !p.file.contains('/') &&
                        !p.file.contains('\\')
                    if (!safeName) continue

                    val url = materialsCatalog.base + "pdf/" + pathSegment(p.file)

                    // Deduplicated by URL within a subject; putIfAbsent keeps the course and name
                    // from the first section that lists the file.
                    grouped.getOrPut(subject) { LinkedHashMap() }
                        .putIfAbsent(
                            url,
                            TestSourceFile(
                                course = course,
                                subject = subject,
                                file = p.file,
                                name = p.name.ifBlank { p.file },
                                url = url,
                                addedAt = p.addedAt.orEmpty(),
                            )
                        )
                }
            }
        }

        // Each subject's files are sorted newest first, with undated ones last.
        return grouped.mapValues { (_, files) ->
            files.values.sortedByDescending { parseDateMillis(it.addedAt) }
        }
    }

    /**
     * URLEncoder does form encoding, turning spaces into "+"; a literal "+" is already "%2B", so
     * this replace only affects spaces: "My File.pdf" becomes "My%20File.pdf".
     */
    private fun pathSegment(file: String): String = URLEncoder.encode(file, "UTF-8").replace("+", "%20")

    /**
     * Accepts ISO-8601 date-times that carry an offset or "Z"; a value without an offset throws
     * and, like blank or null input, yields 0.
     */
    private fun parseDateMillis(iso: String?): Long {
        if (iso.isNullOrBlank()) return 0L
        return try {
            OffsetDateTime.parse(iso).toInstant().toEpochMilli()
        } catch (e: Exception) {
            0L
        }
    }

    // ── Course / major / subject filters (from the assets JSON, local) ─────────
    private data class MajorIndex(
        val codes: Map<Int, Set<String>>,   // course → subject codes
        val names: Map<Int, Set<String>>,   // course → canonical subject names
    )

    /**
     * One index per major key, never evicted; a key missing from the curriculum is cached as an
     * index of empty sets.
     */
    private val majorIndexCache = mutableMapOf<String, MajorIndex>()

    private fun getMajorIndex(majorKey: String): MajorIndex {
        majorIndexCache[majorKey]?.let { return it }
        // Semester → course (1..4)
        fun courseOf(semester: Int): Int = ((semester + 1) / 2).coerceIn(1, 4)
        /**
         * The local courseOf maps semesters to courses: 1–2 → 1, 3–4 → 2, 7–8 → 4; 0 gives 0 and 9
         * gives 5, clamped to 1 and 4.
         */
        val codes = (1..4).associateWith { mutableSetOf<String>() }
        val names = (1..4).associateWith { mutableSetOf<String>() }
        /**
         * From curriculumData, semesters 1..8: each subject adds its canonical name and all of its
         * trimmed, non-empty codes under the semester's course.
         */
        curriculumBundle.curriculumData[majorKey]?.let { major ->
            for (sem in 1..8) {
                for (sub in major.semesterList(sem)) {
                    names[courseOf(sem)]?.add(canonSubjectName(sub.name))
                    sub.code?.trim()?.takeIf { it.isNotEmpty() }?.let { codes[courseOf(sem)]?.add(it) }
                    for (cd in sub.codes) cd.trim().takeIf { it.isNotEmpty() }?.let { codes[courseOf(sem)]?.add(it) }
                }
            }
        }
        /**
         * From curriculumCodes: core lists use each entry's own semester, while elective groups
         * use the group's semester for every subject inside.
         */
        curriculumBundle.curriculumCodes[majorKey]?.let { cc ->
            for (entry in cc.general + cc.major + cc.practice) {
                names[courseOf(entry.semester)]?.add(canonSubjectName(entry.name))
                entry.code.trim().takeIf { s -> s.isNotEmpty() }?.let { s -> codes[courseOf(entry.semester)]?.add(s) }
            }
            for (grp in cc.generalElectives + cc.majorElectives) {
                for (entry in grp.subjects) {
                    names[courseOf(grp.semester)]?.add(canonSubjectName(entry.name))
                    entry.code.trim().takeIf { s -> s.isNotEmpty() }?.let { s -> codes[courseOf(grp.semester)]?.add(s) }
                }
            }
        }
        return MajorIndex(codes, names).also { majorIndexCache[majorKey] = it }
    }

    /**
     * Tudifak when flagged explicitly or when the normalized name is in the fixed set; this uses
     * normSubjectName, not the alias-aware canonSubjectName.
     */
    fun isTudifakSubject(name: String, explicitTudifak: Boolean): Boolean =
        explicitTudifak || normalizedTudifak.contains(normSubjectName(name))

    /** Does a subject/material suit the given major? */
    fun subjectMatchesMajor(
        subjectName: String,
        code: String,
        explicitMajors: List<String>,
        explicitTudifak: Boolean,
        majorKey: String,
        courseNo: Int? = null,
    ): Boolean {
        // Decision order: the tudifak key accepts only tudifak subjects; an empty key or "all"
        // accepts everything; a tudifak subject is rejected for any other major; an explicit major
        // listing wins; then the curriculum index is checked by code or canonical name.
        val tudifak = isTudifakSubject(subjectName, explicitTudifak)
        if (majorKey == TUDIFAK_KEY) return tudifak
        if (majorKey.isEmpty() || majorKey == "all") return true
        if (tudifak) return false
        if (majorKey in explicitMajors) return true
        val idx = getMajorIndex(majorKey)
        // With courseNo only that course's sets are checked, e.g. courseNo 2 checks semesters 3–4;
        // without it all four courses are checked.
        val scan = if (courseNo != null) listOf(courseNo) else listOf(1, 2, 3, 4)
        val canon = canonSubjectName(subjectName)
        for (c in scan) {
            // An empty code never matches by code, so such subjects rely on the name check.
            if (code.isNotEmpty() && code in (idx.codes[c] ?: emptySet())) return true
            if (canon in (idx.names[c] ?: emptySet())) return true
        }
        return false
    }

    /** A subject's semester numbers for a major/course. */
    fun subjectSemesters(
        subjectName: String,
        code: String,
        entries: List<MaterialItem>,
        majorKey: String,
    ): List<Int> {
        // "all" scans every curriculum major; any other key, tudifak included, scans just that
        // key.
        val majorKeys = if (majorKey == "all") curriculumMajors.keys else listOf(majorKey)
        val out = sortedSetOf<Int>()
        val canon = canonSubjectName(subjectName)
        // Codes from the subject and from its entries, blanks removed, used only for the code
        // fallback.
        val itemCodes = (listOf(code) + entries.map { it.code }).filter { it.isNotBlank() }.toSet()

        for (mk in majorKeys) {
            // Match by canonical subject name first, by code only if none matches.
            val rows = mutableListOf<Triple<String, List<String>, Int>>() // name, codes, semester
            curriculumBundle.curriculumData[mk]?.let { major ->
                for (sem in 1..8) for (sub in major.semesterList(sem)) {
                    rows.add(Triple(sub.name, listOfNotNull(sub.code) + sub.codes, sem))
                }
            }
            curriculumBundle.curriculumCodes[mk]?.let { cc ->
                for (entry in cc.general + cc.major + cc.practice) rows.add(Triple(entry.name, listOf(entry.code), entry.semester))
                for (grp in cc.generalElectives + cc.majorElectives) for (entry in grp.subjects) {
                    rows.add(Triple(entry.name, listOf(entry.code), grp.semester))
                }
            }
            // Within each major, a name match suppresses code matching entirely; codes are tried
            // only when no row has the same canonical name.
            var matches = rows.filter { canonSubjectName(it.first) == canon }
            if (matches.isEmpty()) matches = rows.filter { (_, codes, _) -> codes.any { it in itemCodes } }
            // Semesters outside 1..8 are dropped; the sorted set removes duplicates across majors
            // and keeps the result ascending.
            for ((_, _, sem) in matches) if (sem in 1..8) out.add(sem)
        }
        // Not in the curriculum, and in "all"/tudifak mode — computed from the identities' course/semester
        if (out.isEmpty() && (majorKey == "all" || majorKey == TUDIFAK_KEY)) {
            // Fallback used only when the curriculum gave nothing: each identity's course number
            // and semester give an absolute semester.
            for (item in entries) {
                val ids = materialsCatalog.materialIdentities[item.favKey].orEmpty()
                for (id in ids) {
                    // Leading digits of the course string are the course number, so "3-..." gives
                    // 3 and a course not starting with a digit is skipped; course 2, semester 1
                    // gives (2 - 1) * 2 + 1 = 3.
                    val courseNo = id.course.takeWhile { it.isDigit() }.toIntOrNull() ?: continue
                    val sem = id.semester ?: continue
                    out.add((courseNo - 1) * 2 + sem)
                }
            }
        }
        return out.toList()
    }

    /** PDFs of a curriculum subject: matched by code or by the same canonical name in the catalogue. */
    fun findMaterialsForCurriculumSubject(subjectName: String, codes: List<String>): List<MaterialItem> {
        // Only "pdf" items qualify; a non-blank item code found in codes, or an equal canonical
        // subject name, is enough.
        val canon = canonSubjectName(subjectName)
        val codeSet = codes.filter { it.isNotBlank() }.toSet()
        return allMaterials.filter {
            it.kind == "pdf" &&
                ((it.code.isNotBlank() && it.code in codeSet) ||
                 (it.subject != null && canonSubjectName(it.subject) == canon))
        }
    }

    companion object {
        const val TUDIFAK_KEY = "tudifak"
        /**
         * Upper bound, in bytes, on the length of mobile-catalog.json that cachedCatalog accepts.
         */
        const val MAX_CATALOG_BYTES = 2_000_000L

        /**
         * Keyed by curriculum major keys; majorLabel prefers these over the curriculum's own
         * names.
         */
        val MAJOR_I18N_AZ = mapOf(
            "economics" to "İqtisadiyyat",
            "finance" to "Maliyyə",
            "accounting" to "Mühasibat",
            "management" to "Menecment",
            "marketing" to "Marketinq",
            "design" to "Dizayn",
            "foodEngineering" to "Qida mühəndisliyi",
            "internationalRelations" to "Beynəlxalq münasibətlər",
            "internationalTradeLogistics" to "Beynəlxalq ticarət və logistika",
            "ecology" to "Ekologiya",
            "statistics" to "Statistika",
            "publicAdministration" to "Dövlət və bələdiyyə idarəetməsi",
            "businessManagement" to "Biznesin idarə edilməsi",
            "tourism" to "Turizm işinin təşkili",
            "socialWork" to "Sosial iş",
        )

        val MAJOR_I18N_EN = mapOf(
            "economics" to "Economics",
            "finance" to "Finance",
            "accounting" to "Accounting",
            "management" to "Management",
            "marketing" to "Marketing",
            "design" to "Design",
            "foodEngineering" to "Food Engineering",
            "internationalRelations" to "International Relations",
            "internationalTradeLogistics" to "International Trade & Logistics",
            "ecology" to "Ecology",
            "statistics" to "Statistics",
            "publicAdministration" to "Public & Municipal Administration",
            "businessManagement" to "Business Administration",
            "tourism" to "Tourism Business Organization",
            "socialWork" to "Social Work",
        )

        /**
         * Diacritic-insensitive normalization: lower-case, strip diacritics, ə/ı → e/i, collapse whitespace.
         */
        fun normAz(s: String?): String {
            // NFD splits accented letters into a base letter plus combining marks in
            // U+0300–U+036F, which are removed; ə and ı have no decomposition and are mapped by
            // hand. "İ" lower-cases to "i" plus a combining dot, so it also ends as "i".
            val lowered = (s ?: "").lowercase()
            val decomposed = Normalizer.normalize(lowered, Normalizer.Form.NFD)
            return decomposed
                .replace(Regex("[\\u0300-\\u036f]"), "")
                .replace('ə', 'e')
                .replace('ı', 'i')
                .replace(Regex("\\s+"), " ")
                .trim()
        }

        /**
         * Brings a subject name to canonical form: "Seçmə fənn - 2 (Kompyuter qrafikası)" → "komputerqrafikasi".
         */
        fun normSubjectName(raw: String?): String {
            val trimmed = (raw ?: "").trim()
            // The whole trimmed string must fit the elective pattern; then only the parenthesised
            // name is kept, otherwise the full string is used.
            val electiveMatch = Regex("""^seçmə fənn\s*(?:-\s*\d+)?\s*\((.+)\)\s*$""", RegexOption.IGNORE_CASE)
                .matchEntire(trimmed)
            val s = (electiveMatch?.groupValues?.get(1) ?: trimmed).lowercase()
            // After diacritics are stripped, spelling variants are unified, spaces around hyphens
            // are removed and runs of whitespace are collapsed, so "a - b" becomes "a-b".
            val base = Normalizer.normalize(s, Normalizer.Form.NFD)
                .replace(Regex("[\\u0300-\\u036f]"), "")
                .replace('ı', 'i')
                .replace('ə', 'e')
                .replace("kompyuter", "komputer")
                .replace(Regex("\\s*-\\s*"), "-")
                .replace(Regex("\\s+"), " ")
                .trim()

            // Level suffixes of this course name become numbers: a1 → 1, a2 → 2, b1 → 3, b1+ → 4,
            // and a digit 1–4 stays as is, giving "xarici dil N".
            val foreignLang = Regex("""^xarici dilde isguzar ve akademik kommunikasiya\s*-?\s*(a1|a2|b1\+|b1|[1-4])$""")
                .replace(base) { m ->
                    val num = when (m.groupValues[1]) {
                        "a1" -> "1"; "a2" -> "2"; "b1" -> "3"; "b1+" -> "4"; else -> m.groupValues[1]
                    }
                    "xarici dil $num"
                }
            // All spaces are removed, so the key is compact: "xarici dil 3" becomes "xaricidil3".
            return foreignLang.replace(Regex("\\s+"), "")
        }

        /**
         * Pairs of raw names; both sides are normalized before use, so spelling variants match.
         */
        private val SUBJECT_ALIASES = mapOf(
            "Azərbaycan tarixi" to "Azərbaycanın tarixi",
        )

        private val normalizedAliases by lazy {
            SUBJECT_ALIASES.entries.associate { (left, right) ->
                normSubjectName(left) to normSubjectName(right)
            }
        }

        /** Maps the variants of one subject to a single canonical key. */
        fun canonSubjectName(raw: String?): String {
            // Normalize first, then apply an alias redirect if one exists; with no alias, the
            // result equals normSubjectName.
            val norm = normSubjectName(raw)
            return normalizedAliases[norm] ?: norm
        }

        /**
         * Raw names compared only after normSubjectName, by isTudifakSubject.
         */
        private val TUDIFAK_SUBJECTS = setOf(
            "Liner cebir ve matematiksel analiz",
            "Azerbaycanın tarihi",
            "Bilgi işlem teknolojileri",
            "Yönetim ve organizasyon",
            "Olasılık teorisi ve matematiksel istatistik",
        )

        /**
         * Built on first use, from the same normalization applied to the names being checked.
         */
        private val normalizedTudifak by lazy {
            TUDIFAK_SUBJECTS.map { normSubjectName(it) }.toSet()
        }
    }
}
