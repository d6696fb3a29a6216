/*
 * Tests TestBankParser on plain text. parse must read several numbering and answer-mark styles,
 * follow page breaks, and reject and count each question it cannot trust. merge must join question
 * lists from several source files, keeping one copy of a repeated question with all its origins
 * and dropping questions whose copies disagree on the answer.
 */
package com.example.domain

import com.example.data.model.ParseStats
import com.example.data.model.TestQuestion
import com.example.data.model.TestSourceFile
import org.junit.Assert.assertEquals
import org.junit.Test

class TestBankParserTest {

    @Test
    fun markedQuestionsParseAcrossPages() {
        // The heading before question 1 is skipped; answers are marked by a trailing tick, a
        // leading root sign or a Cavab line; bulleted options have no letters; the page footer is
        // not kept as an option; the form feed starts page 2.
        val text = """
            Yekun imtahan testinin sualları
            1. What is the capital of Azerbaijan?
            A) Ganja
            B) Baku ✓
            C) Sumqayit
            2) Which number is even?
            √ 4
            • 7
            Səhifə 1
            ${"\u000C"}3. Pick the vowel
            A) b
            B) a
            Cavab: B
        """.trimIndent()
        val out = TestBankParser.parse(text)
        // Three questions found and none rejected.
        assertEquals(ParseStats(3, 0, 0, 0, 0), out.stats)
        // The fourth argument follows the question numbers and the fifth the page, which becomes 2
        // after the form feed.
        assertEquals(
            listOf(
                TestQuestion("What is the capital of Azerbaijan?", listOf("Ganja", "Baku", "Sumqayit"), 1, 1, 1),
                TestQuestion("Which number is even?", listOf("4", "7"), 0, 2, 1),
                TestQuestion("Pick the vowel", listOf("b", "a"), 1, 3, 2),
            ),
            out.questions,
        )
    }

    @Test
    fun unmarkedAmbiguousMalformedAndImageQuestionsAreRejectedAndCounted() {
        // Every question here must fail: the six split into one unmarked, two ambiguous and three
        // malformed, and an image marker in the question text counts as one of these.
        val text = """
            1. No answer marked here
            A) one
            B) two
            2. Two answers marked here
            A) one ✓
            B) two ✓
            3. Only one option given
            A) alone ✓
            4. The answer names a missing label
            A) one
            B) two
            Answer: D
            5. Look at the picture [UNEC_PDF_IMAGE]
            A) left ✓
            B) right
            6. Labels out of order
            A) one ✓
            C) two
        """.trimIndent()
        val out = TestBankParser.parse(text)
        assertEquals(emptyList<TestQuestion>(), out.questions)
        assertEquals(ParseStats(detected = 6, rejected = 6, unmarked = 1, ambiguous = 2, malformed = 3), out.stats)
    }

    @Test
    fun mergeDropsDuplicatesAndConflictingCopies() {
        val first = TestSourceFile("c", "s", "a.pdf", "A", "u1", "")
        val second = TestSourceFile("c", "s", "b.pdf", "B", "u2", "")
        val q1 = TestQuestion("Same question", listOf("x", "y"), 0, 1, 1)
        // Only extra spacing and option order differ, and index 1 still points at x, so it counts
        // as a duplicate of q1.
        val q1Shuffled = TestQuestion("Same  question", listOf("y", "x"), 1, 7, 2)
        val q2 = TestQuestion("Disputed", listOf("p", "q"), 0, 2, 1)
        // Same text and options but a different answer, so both copies are dropped as a conflict.
        val q2Other = TestQuestion("Disputed", listOf("p", "q"), 1, 8, 2)
        val out = TestBankParser.merge(listOf(first to listOf(q1, q2), second to listOf(q1Shuffled, q2Other)))
        assertEquals(1, out.duplicates)
        assertEquals(1, out.conflicts)
        assertEquals(listOf("Same question"), out.questions.map { it.question })
        // The kept question lists both files among its origins, in source order.
        assertEquals(listOf("a.pdf", "b.pdf"), out.questions.single().origins.map { it.source.file })
    }
}
