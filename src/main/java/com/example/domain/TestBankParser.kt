/*
 * Turns plain text extracted from test documents into numbered multiple-choice questions, then
 * merges question lists from several source files. parse walks the text line by line and counts
 * pages at form-feed characters. It builds a PendingQuestion from a numbered line, option lines,
 * continuation lines and an optional answer line. flush runs when a new question starts and once
 * at the end; it either emits a TestQuestion or records why the question was rejected in
 * ParseStats. merge collapses questions with the same cleaned content across files, and clean
 * normalizes text for both.
 */
package com.example.domain

import com.example.data.model.ParseStats
import com.example.data.model.QuestionOrigin
import com.example.data.model.TestQuestion
import com.example.data.model.TestSourceFile
import java.text.Normalizer
import java.util.Locale

object TestBankParser {

    /**
     * Any question line or option containing this marker makes flush reject the question as a
     * structure error.
     */
    private const val IMAGE_MARKER = "[UNEC_PDF_IMAGE]"

    private val CHECK_REGEX = Regex("^[✓✔√☑]")
    /**
     * A check mark at the end of the option text also marks the option correct, and is stripped
     * off.
     */
    private val TRAILING_CHECK = Regex("[✓✔☑]\\s*$")
    /**
     * Check marks are in this set too, so a leading check counts as an option marker and is
     * removed with the whitespace after it.
     */
    private val BULLET_REGEX = Regex("^[•∙·●◦‣▪◾■◆✓✔√☑\\uf0b7\\uf0fc]\\s*")
    /**
     * The first alternative matches anywhere in a line; the second needs the whole line to be a
     * page label such as "Page 3 / 12".
     */
    private val HEADER_REGEX = Regex(
        "(?:Yekun\\s+imtahan\\s+testinin\\s+sualları|^\\s*(?:Səhifə|Page)\\s+\\d+(?:\\s*/\\s*\\d+)?\\s*$)",
        RegexOption.IGNORE_CASE
    )
    /**
     * "12." yields an empty text group, while "12.5" does not match because text after the dot
     * needs whitespace first.
     */
    private val NUMBER_REGEX = Regex("^(\\d{1,4})[.)](?:\\s+(.+))?$")
    /**
     * Matched against the whole line, so "Cavab: c." is accepted but a sentence that merely
     * contains "answer: B" is not; the letter is uppercased by the caller.
     */
    private val EXPLICIT_REGEX = Regex(
        "^(?:(?:Düzgün\\s+)?cavab|Correct\\s+answer|Answer)\\s*[:：]\\s*([A-H])\\s*[.)]?$",
        RegexOption.IGNORE_CASE
    )
    private val OPTION_LABEL_REGEX = Regex("^([A-Ha-h])[).:]\\s*")
    private val LETTER_OR_DIGIT_REGEX = Regex("[\\p{L}\\p{N}]")

    fun clean(value: String?): String {
        val normalized = Normalizer.normalize(value ?: "", Normalizer.Form.NFC)
        return normalized
            .replace("\u00AD", "")
            .replace(Regex("\\s+"), " ")
            .trim()
    }

    /**
     * Mutable because later lines can fill in or extend an option in place.
     */
    private data class ParsedOption(
        var text: String,
        var correct: Boolean,
        var label: String?
    )

    /**
     * Returns null unless the line starts with a bullet or a letter label; for example "✓ B)
     * Paris" gives text "Paris", label "B", correct true.
     */
    private fun parseOption(line: String): ParsedOption? {
        var rest = line
        /**
         * Correctness from a leading mark is read on the raw line, before markers are stripped.
         */
        var correct = CHECK_REGEX.containsMatchIn(line) || line.startsWith("\uF0FC") // \uF0FC char

        val bulletMatcher = BULLET_REGEX.find(rest)
        if (bulletMatcher != null) {
            rest = rest.substring(bulletMatcher.value.length)
        }

        val labelMatcher = OPTION_LABEL_REGEX.find(rest)
        val label = labelMatcher?.let {
            it.groupValues[1].uppercase(Locale.ROOT)
        }
        if (labelMatcher != null) {
            rest = rest.substring(labelMatcher.value.length)
        }

        /**
         * A label alone is enough, so "c: Rome" is an option, while "Rome" returns null and
         * becomes continuation text in parse.
         */
        val hasOptionMarker = bulletMatcher != null || labelMatcher != null
        if (!hasOptionMarker) return null

        if (TRAILING_CHECK.containsMatchIn(rest)) {
            correct = true
            rest = TRAILING_CHECK.replace(rest, "")
        }

        return ParsedOption(clean(rest), correct, label)
    }

    data class ParseOutput(
        val questions: List<TestQuestion>,
        val stats: ParseStats
    )

    /**
     * Collects one question; page is the page of its numbered line, and explicit holds the letter
     * from its latest answer line.
     */
    private data class PendingQuestion(
        val number: Int,
        val page: Int,
        val textLines: MutableList<String> = mutableListOf(),
        val options: MutableList<ParsedOption> = mutableListOf(),
        var explicit: String? = null
    )

    /**
     * Every flushed question increments attempted; each rejection also increments exactly one of
     * missingAnswer, ambiguous or structureErrors.
     */
    fun parse(rawText: String): ParseOutput {
        val completed = mutableListOf<TestQuestion>()
        var pending: PendingQuestion? = null
        
        var attempted = 0
        var rejected = 0
        var missingAnswer = 0
        var ambiguous = 0
        var structureErrors = 0

        /**
         * Checks run in a fixed order and the first failure decides which counter is incremented;
         * each path clears pending.
         */
        fun flush() {
            val p = pending ?: return
            attempted++
            
            val text = clean(p.textLines.joinToString(" "))
            val optionTexts = p.options.map { clean(it.text) }.toMutableList()
            val correctIndexes = p.options.mapIndexedNotNull { index, opt ->
                if (opt.correct) index else null
            }.toMutableList()

            val explicitLabel = p.explicit
            if (explicitLabel != null) {
                val labeledIdx = p.options.indexOfFirst { it.label == explicitLabel }
                if (labeledIdx >= 0) {
                    if (!correctIndexes.contains(labeledIdx)) {
                        correctIndexes.add(labeledIdx)
                    }
                } else {
                    // An answer letter that matches no labelled option adds -1, so the question is
                    // later counted as ambiguous rather than as missing an answer.
                    correctIndexes.add(-1)
                }
            }

            val labels = p.options.mapNotNull { it.label }
            val labelsSequentialStart = "ABCDEFGH"
            // If any option has a label, every option needs one and the labels must read A, B, C…
            // in order; labels [A, C] on two options fail this check.
            val labelsMisordered = labels.isNotEmpty() && (
                labels.size != optionTexts.size ||
                labels.indices.any { idx -> labels[idx] != labelsSequentialStart[idx].toString() }
            )

            val combinedTexts = p.textLines + optionTexts
            val containsImage = combinedTexts.any { it.contains(IMAGE_MARKER) }

            val isStructureInvalid = text.length < 3 ||
                    !LETTER_OR_DIGIT_REGEX.containsMatchIn(text) ||
                    containsImage ||
                    optionTexts.size < 2 ||
                    optionTexts.size > 10

            if (isStructureInvalid) {
                rejected++
                structureErrors++
                pending = null
                return
            }

            // Empty options come from a line holding only a marker or from the placeholder added
            // when answer letters disagree.
            if (optionTexts.any { it.isEmpty() }) {
                rejected++
                structureErrors++
                pending = null
                return
            }

            val hasUniqueOptions = optionTexts.toSet().size == optionTexts.size
            if (!hasUniqueOptions || labelsMisordered) {
                rejected++
                structureErrors++
                pending = null
                return
            }

            if (correctIndexes.isEmpty()) {
                rejected++
                missingAnswer++
                pending = null
                return
            }

            // Two or more indexes arise from several check marks, or from an answer letter
            // pointing at a different option than a check mark.
            if (correctIndexes.size > 1 || correctIndexes.any { it < 0 }) {
                rejected++
                ambiguous++
                pending = null
                return
            }

            completed.add(
                TestQuestion(
                    question = text,
                    options = optionTexts,
                    answerIndex = correctIndexes[0],
                    number = p.number,
                    page = p.page
                )
            )
            pending = null
        }

        var page = 1
        /**
         * Each form feed is surrounded by newlines so that it becomes its own line; "a\fb" splits
         * into "a", "\f", "b".
         */
        val lines = rawText.replace("\r\n", "\n").replace("\r", "\n").replace("\u000C", "\n\u000C\n").split('\n')

        for (rawLine in lines) {
            if (rawLine == "\u000C") {
                page++
                continue
            }

            val line = clean(rawLine)
            if (line.isEmpty() || HEADER_REGEX.containsMatchIn(line)) continue

            val questionStart = NUMBER_REGEX.matchEntire(line)
            val currentPending = pending
            
            // A numbered line opens a new question only if the current one already ends with a non-empty option
            val shouldStartNewQuestion = questionStart != null && 
                (currentPending == null || (currentPending.options.isNotEmpty() && currentPending.options.last().text.isNotEmpty()))

            // A numbered line that does not start a question falls through, so before any options
            // "2) text" is added to the question text.
            if (shouldStartNewQuestion) {
                flush()
                val number = questionStart!!.groupValues[1].toIntOrNull() ?: 0
                val restText = questionStart.groupValues[2]
                val newPending = PendingQuestion(number = number, page = page)
                if (restText.isNotBlank()) {
                    newPending.textLines.add(restText)
                }
                pending = newPending
                continue
            }

            // Lines before the first numbered question are ignored.
            val p = pending ?: continue

            val explicitMatcher = EXPLICIT_REGEX.matchEntire(line)
            if (explicitMatcher != null) {
                val letter = explicitMatcher.groupValues[1].uppercase(Locale.ROOT)
                // A second, different letter appends an empty unlabeled option; while that option
                // is last and empty, no numbered line can start a question, and if it stays empty
                // until flush, the question is rejected.
                if (p.explicit != null && p.explicit != letter) {
                    p.options.add(ParsedOption(text = "", correct = false, label = null))
                }
                p.explicit = letter
                continue
            }

            val option = parseOption(line)
            if (option != null) {
                val lastOpt = p.options.lastOrNull()
                // An option line after an empty option fills that option instead of adding one,
                // taking over the new line's label; "A)" followed by "✓ Paris" yields one correct
                // option "Paris".
                if (lastOpt != null && lastOpt.text.isEmpty() && option.text.isNotEmpty()) {
                    lastOpt.text = option.text
                    lastOpt.correct = lastOpt.correct || option.correct
                    lastOpt.label = option.label
                } else {
                    p.options.add(option)
                }
                continue
            }

            // An unmarked line extends the last option if there is one, and otherwise the question
            // text.
            if (p.options.isNotEmpty()) {
                val lastOpt = p.options.last()
                lastOpt.text = lastOpt.text + " " + line
            } else {
                p.textLines.add(line)
            }
        }

        /**
         * Emits the final question, which no later numbered line will flush.
         */
        flush()

        return ParseOutput(
            questions = completed,
            stats = ParseStats(
                attempted,
                rejected,
                missingAnswer,
                ambiguous,
                structureErrors
            )
        )
    }

    data class MergeOutput(
        val questions: List<TestQuestion>,
        val duplicates: Int,
        val conflicts: Int
    )

    /**
     * The key joins the cleaned question with its sorted cleaned options, so option order is
     * ignored: options [a, b] and [b, a] share a key. The first-seen question keeps its option
     * order and answerIndex.
     */
    fun merge(files: List<Pair<TestSourceFile, List<TestQuestion>>>): MergeOutput {
        val merged = LinkedHashMap<String, TestQuestion>()
        val conflictedKeys = mutableSetOf<String>()
        var duplicates = 0

        for ((file, questions) in files) {
            for (q in questions) {
                val canonicalOptions = q.options.map { clean(it) }.sorted().joinToString("||")
                val canonicalKey = "${clean(q.question)}###$canonicalOptions"
                // Answers are compared by text rather than by index, because two copies of a
                // question can list their options in different orders.
                val canonicalAnswer = clean(q.options[q.answerIndex])
                val origin = QuestionOrigin(file, q.page, q.number)

                val existing = merged[canonicalKey]
                if (existing == null) {
                    merged[canonicalKey] = q.copy(origins = listOf(origin))
                } else {
                    val existingAnswer = clean(existing.options[existing.answerIndex])
                    // A disagreeing answer marks the key as conflicted; later copies that agree
                    // still count as duplicates but are dropped with it.
                    if (existingAnswer != canonicalAnswer) {
                        conflictedKeys.add(canonicalKey)
                    } else {
                        duplicates++
                        merged[canonicalKey] = existing.copy(origins = existing.origins + origin)
                    }
                }
            }
        }

        /**
         * Conflicted keys are removed entirely, and the map keeps first-seen order; conflicts
         * counts distinct keys, not clashing copies.
         */
        val resultList = merged.filterKeys { it !in conflictedKeys }.values.toList()
        return MergeOutput(
            questions = resultList,
            duplicates = duplicates,
            conflicts = conflictedKeys.size
        )
    }
}
