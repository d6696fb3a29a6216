/*
 * Provides two helpers shared by the view model tests in this package, plus tests for
 * `TestsViewModel`. `idleUntil` pumps the main looper until a condition holds, and
 * `freshStudyRepository` builds a `StudyRepository` over emptied storage. The test class writes a
 * real one-page PDF with PDFBox and loads it through `loadLocalPdf`. It then runs a quiz through
 * start, answer, navigation and finish, and checks the saved result, the error keys and the timed
 * finish.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.resetStorage
import com.example.data.local.PreferencesManager
import com.example.data.repository.CatalogRepository
import com.example.data.repository.NewsRepository
import com.example.data.repository.StudyRepository
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.File
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs the main looper until [done] holds, letting background work (IO, Room, DataStore) land. */
internal fun idleUntil(done: () -> Boolean) {
    // The deadline is ten seconds, written in nanoseconds.
    val end = System.nanoTime() + 10_000_000_000L
    while (!done()) {
        // Throws `IllegalStateException` with "timed out" so that a condition that never holds
        // fails the test instead of hanging it.
        check(System.nanoTime() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives background threads time to post their results back before the next
        // idle.
        Thread.sleep(10)
    }
}

/** A StudyRepository on a new database and emptied preferences (both are process-wide singletons). */
internal fun freshStudyRepository(app: Application): StudyRepository {
    // Storage must be reset before the repository is built, so it starts from an empty database
    // and empty preferences.
    resetStorage()
    return StudyRepository(AppDatabase.getInstance(app), PreferencesManager(app))
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TestsViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit creates a new instance for each test method, so every test gets its own reset storage
     * and view model.
     */
    private val study = freshStudyRepository(app)
    private val vm = TestsViewModel(app, CatalogRepository(app), NewsRepository(), study)
    /**
     * Three questions, each made of a numbered line, two options "A)" and "B)", and a "Cavab:"
     * line naming the correct letter.
     */
    private val bank = listOf(
        "1. Capital of Azerbaijan?", "A) Ganja", "B) Baku", "Cavab: B",
        "2. Two plus two?", "A) 4", "B) 5", "Cavab: A",
        "3. Which number is even?", "A) 7", "B) 8", "Cavab: B",
    )

    /** Writes [lines] as a one-page PDF (none for null) and loads it as a local PDF. */
    private fun load(name: String, lines: List<String>?): TestsUiState {
        val file = File(app.cacheDir, name)
        // Passing null writes no file, so loading "missing.pdf" exercises the read failure.
        if (lines != null) {
            // PDFBox on Android must be initialised with a context before any document is built.
            PDFBoxResourceLoader.init(app)
            PDDocument().use { doc ->
                val page = PDPage().also(doc::addPage)
                PDPageContentStream(doc, page).use { cs ->
                    cs.beginText(); cs.setFont(PDType1Font.HELVETICA, 12f); cs.setLeading(14f)
                    // Text starts 50 points from the left and 750 up, and each `newLine` moves
                    // down by the 14-point leading.
                    cs.newLineAtOffset(50f, 750f)
                    lines.forEach { cs.showText(it); cs.newLine() }
                    cs.endText()
                }
                doc.save(file)
            }
        }
        vm.loadLocalPdf(Uri.fromFile(file), name)
        // Loading runs in the background, so the state is read only after `loading` clears.
        idleUntil { !vm.state.value.loading }
        return vm.state.value
    }

    /** The view model outlives the test otherwise, and its work would land in the next one. */
    @After
    fun clearViewModel() = vm.viewModelScope.cancel()

    @Test
    fun localPdfQuizIsScoredAndSaved() {
        val loaded = load("bank.pdf", bank)
        assertEquals(3, loaded.bankQuestions.size)
        assertEquals("bank.pdf", loaded.sourceName)
        vm.setQuestionCount(2)
        vm.startQuiz()
        val quiz = vm.state.value.quizQuestions
        assertEquals(QuizPhase.ACTIVE, vm.state.value.phase)
        assertEquals(2, quiz.size)
        vm.selectAnswer(quiz[0].answerIndex)
        vm.goToQuestion(1)
        // Each question has two options, so `1 - answerIndex` always picks the wrong one, giving 1
        // correct and 1 wrong.
        vm.selectAnswer(1 - quiz[1].answerIndex)
        vm.finishQuiz()
        assertEquals(QuizPhase.RESULTS, vm.state.value.phase)
        // The result is saved asynchronously after `finishQuiz`, so the test waits until the flow
        // emits a non-empty list.
        idleUntil { runBlocking { study.recentQuizResultsFlow.first() }.isNotEmpty() }
        val saved = runBlocking { study.recentQuizResultsFlow.first() }.single()
        assertEquals("bank.pdf", saved.subjectName)
        assertEquals(listOf(1, 1, 0, 2), listOf(saved.correctCount, saved.wrongCount, saved.skippedCount, saved.total))
    }

    @Test
    fun unreadableOrQuestionlessFilesGiveErrors() {
        assertEquals("testLoadError", load("missing.pdf", null).errorKey)
        // The PDF is readable but has no numbered questions, which gives a different key from the
        // missing file.
        assertEquals("testNoQuestions", load("empty.pdf", listOf("Course outline")).errorKey)
    }

    @Test
    fun deadlineFinishesTheQuiz() {
        load("bank.pdf", bank)
        vm.setQuestionCount(1)
        vm.startQuiz()
        // A one-question quiz is given 60 seconds, so 59 seconds of looper time leaves 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(1, vm.state.value.remainingSeconds)
        assertEquals(QuizPhase.ACTIVE, vm.state.value.phase)
        // When the countdown reaches zero the quiz moves to the results phase without a call to
        // `finishQuiz`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(QuizPhase.RESULTS, vm.state.value.phase)
    }
}
