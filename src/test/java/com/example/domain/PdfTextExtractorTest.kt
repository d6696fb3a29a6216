/*
 * Builds a two-page PDF in memory with PdfBox-Android, runs PdfTextExtractor on it and feeds the
 * text to TestBankParser. The checks show that page numbers survive extraction and that an image
 * placed inside a question appears in the text as a marker that makes the parser reject that
 * question. Bytes that are not a PDF must give empty text.
 */
package com.example.domain

import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PdfTextExtractorTest {

    /**
     * Writes each string as its own line in 12-point Helvetica, starting at x 50 and the given y
     * and moving down 20 points per line.
     */
    private fun PDPageContentStream.lines(y: Float, vararg lines: String) {
        beginText(); setFont(PDType1Font.HELVETICA, 12f); newLineAtOffset(50f, y)
        lines.forEach { showText(it); newLineAtOffset(0f, -20f) }
        endText()
    }

    /** Page 1: one question; page 2: one question, then one whose body is an image. */
    private fun testBankPdf(): ByteArray = PDDocument().use { doc ->
        val image = LosslessFactory.createFromImage(doc, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // The page is added to the document before a content stream is opened on it.
        val first = PDPage().also(doc::addPage)
        PDPageContentStream(doc, first).use { it.lines(750f, "1. What is 2 + 2?", "A) 3", "B) 4", "Answer: B") }
        val second = PDPage().also(doc::addPage)
        PDPageContentStream(doc, second).use {
            it.lines(750f, "2. Capital of Azerbaijan?", "A) Baku", "B) Ganja", "Answer: A", "3. Which chart is shown?")
            // The image sits between question 3's line at y 670 and its options starting at 570,
            // so in page order it falls inside that question.
            it.drawImage(image, 50f, 600f, 60f, 40f)
            it.lines(570f, "A) Bar", "B) Pie", "Answer: A")
        }
        // Saving into a byte stream gives the PDF as bytes for the extractor.
        ByteArrayOutputStream().also(doc::save).toByteArray()
    }

    @Test
    fun extractedPagesParseIntoQuestions() {
        // PdfBox-Android needs its resource loader set up with a context before it reads fonts.
        PDFBoxResourceLoader.init(ApplicationProvider.getApplicationContext())
        val text = PdfTextExtractor.extractText(testBankPdf())
        // Exactly one marker for the one image.
        assertEquals(1, Regex("\\[UNEC_PDF_IMAGE]").findAll(text).count())
        val parsed = TestBankParser.parse(text)
        assertEquals(listOf("What is 2 + 2?", "Capital of Azerbaijan?"), parsed.questions.map { it.question })
        // Answers B and A give indexes 1 and 0; the questions come from pages 1 and 2.
        assertEquals(listOf(1, 0), parsed.questions.map { it.answerIndex })
        assertEquals(listOf(1, 2), parsed.questions.map { it.page })
        assertEquals(3 to 1, parsed.stats.detected to parsed.stats.rejected) // the image question
        // Broken input yields empty text instead of an exception.
        assertEquals("", PdfTextExtractor.extractText("not a pdf".toByteArray()))
    }
}
