/*
 * Tests the catalogue, compass, question-bank quiz and study-record screens in OfflineActivity
 * against a local MockWebServer. The rule chain runs in a fixed order: it wipes storage, points
 * the server's dispatcher at the served paths, and stores a catalogue through one good refresh and
 * one broken one. It then swaps the app's NewsRepository for one whose OkHttp client is sent to
 * the server, and only after that does the activity launch. That order is what makes the first
 * screen read the refreshed catalogue. Each test then drives screens by test tag or Azerbaijani
 * text and checks started intents, stored preferences and the Room quiz results.
 */
package com.example.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.width
import androidx.test.core.app.ApplicationProvider
import com.example.FreshStorage
import com.example.OfflineActivity
import com.example.UnecApp
import com.example.data.local.AppDatabase
import com.example.data.local.PreferencesManager
import com.example.data.repository.CatalogUpdater
import com.example.data.repository.NewsRepository
import com.example.ui.strings.stringsFor
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J12 Compass, J15 Tests, J20 Catalogue refresh, J21 Study record. Before each start, a refresh
 * stored a catalogue from a local server (with four question banks for İT) and a failed one kept
 * it; the app's NewsRepository asks that server too (question banks, Telegram).
 */
@RunWith(RobolectricTestRunner::class)
class StudyJobsTest {
    /**
     * Typed as UnecApp because localHosts replaces this application's lazy newsRepository through
     * reflection.
     */
    private val app: UnecApp = ApplicationProvider.getApplicationContext()
    /**
     * Shared by the dispatcher, the redirecting interceptor and the request-order check in the
     * question-bank test; after() shuts it down.
     */
    private val server = MockWebServer()
    /**
     * Created here but run as the innermost rule of the chain, so the activity starts only after
     * the catalogue and news client are in place.
     */
    private val compose = createAndroidComposeRule<OfflineActivity>()
    private val az = stringsFor("az")

    /**
     * Reads a bundled asset whole as text and closes the reader.
     */
    private fun asset(name: String) = app.assets.open(name).bufferedReader().use { it.readText() }

    /**
     * Builds the catalogue JSON that /catalog.json serves, wrapping the bundled materials,
     * curriculum and compass assets with version 1.
     */
    private fun catalogue(): String {
        // Makes four İT bank objects whose added day digit is 5 - n: bank 1 gets day 4 and is
        // newest, bank 4 gets day 1 and is oldest. The loader picks banks by this order.
        val banks = (1..4).joinToString(",") { """{"name":"İT $it","file":"it-$it.pdf","addedAt":"2025-10-0${5 - it}"}""" }
        // The regex matches the single "İT test bankı" object up to its first closing brace and
        // splices the four bank objects in its place. The material count therefore grows by three.
        val materials = asset("materials.json").replace(Regex("""\{"name": "İT test bankı"[^}]*\}"""), banks)
        return """{"version":1,"materials":$materials,"curriculum":${asset("curriculum.json")},"compass":${asset("compass.json")}}"""
    }

    /**
     * Returns the bytes of a one-page PDF with each string on its own text line. PDFBox's Android
     * resource loader is initialised first, before any font is used.
     */
    private fun pdf(vararg lines: String) = ByteArrayOutputStream().also { out ->
        PDFBoxResourceLoader.init(app)
        PDDocument().use { doc ->
            PDPageContentStream(doc, PDPage().also(doc::addPage)).use { cs ->
                cs.beginText(); cs.setFont(PDType1Font.HELVETICA, 12f); cs.setLeading(14f); cs.newLineAtOffset(50f, 750f)
                // newLine moves down by the 14pt leading, so each string lands on a separate line
                // the question parser can split.
                lines.forEach { cs.showText(it); cs.newLine() }
                cs.endText()
            }
            doc.save(out)
        }
    }.toByteArray()

    /**
     * Lazy, so the PDFs and catalogue are built on first request. it-1 has 2 questions and it-2
     * has 3, one shared ("Capital of Azerbaijan?"), so merging gives 2 + 3 - 1 = 4. Paths not in
     * the map, such as it-3 or the finance PDFs, get a 404.
     */
    private val served by lazy {
        mapOf(
            "/catalog.json" to catalogue().toByteArray(),
            "/broken.json" to "{not json".toByteArray(),
            "/pdf/it-1.pdf" to pdf("1. Capital of Azerbaijan?", "A) Ganja", "B) Baku", "Cavab: B",
                "2. Two plus two?", "A) 4", "B) 5", "Cavab: A"),
            "/pdf/it-2.pdf" to pdf("1. Capital of Azerbaijan?", "A) Ganja", "B) Baku", "Cavab: B",
                "2. Which number is even?", "A) 7", "B) 8", "Cavab: B", "3. Largest planet?", "A) Mars", "B) Jupiter", "Cavab: B"),
        )
    }

    private val localHosts = object : ExternalResource() {
        override fun before() {
            // Answers each request with the bytes served for its exact path, or 404.
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    served[request.path]?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
            }
            // The valid catalogue must refresh successfully and the malformed one must fail. The
            // first test's total of 10 shows the failure left the stored catalogue in place.
            runBlocking {
                assertTrue(CatalogUpdater(app, server.url("/catalog.json").toString()).refresh())
                assertFalse(CatalogUpdater(app, server.url("/broken.json").toString()).refresh())
            }
            // Rewrites every request's scheme, host and port to the mock server while keeping path
            // and query. Any host the repository builds therefore lands on the same dispatcher.
            val local = OkHttpClient.Builder().addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }.build()
            val news = NewsRepository()
            // Sets the private client field of a fresh repository, then replaces the Kotlin
            // by-lazy backing field with lazyOf(news). app.newsRepository then returns this
            // instance, and this must happen before the activity reads it.
            NewsRepository::class.java.getDeclaredField("client").apply { isAccessible = true }.set(news, local)
            UnecApp::class.java.getDeclaredField("newsRepository\$delegate").apply { isAccessible = true }.set(app, lazyOf(news))
        }

        // Shuts the server down after the activity rule has finished.
        override fun after() = server.shutdown()
    }

    /**
     * Order matters: FreshStorage wraps everything, localHosts prepares data and network, and
     * compose launches the activity last.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshStorage()).around(localHosts).around(compose)

    private fun tap(tag: String) = compose.onNodeWithTag(tag).performClick()
    /**
     * Matches a clickable node containing the text and scrolls it into view before clicking. It
     * fails if none or several match.
     */
    private fun click(text: String) = compose.onNode(hasText(text, substring = true) and hasClickAction()).performScrollTo().performClick()
    /**
     * A snapshot check with no waiting; it is true if any node contains the text now.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    // The main looper runs while waiting: the view models' and DataStore's work lands there.
    private fun awaitText(text: String) = compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); shows(text) }

    /** Scrolls the screen's lazy list to [node]. */
    private fun scrollTo(node: SemanticsMatcher) = compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(node)
    /**
     * Brings the first node containing the text into the lazy list; it fails if the list has no
     * such node.
     */
    private fun see(text: String) = scrollTo(hasText(text, substring = true))

    /** Taps a node of the screen's list, brought fully into view. */
    private fun tapIn(tag: String) = scrollTo(hasTestTag(tag)).let { compose.onNodeWithTag(tag).performScrollTo().performClick() }

    /**
     * Pops the next activity the shadow recorded as started, so each call consumes one intent.
     */
    private fun started(): Intent = shadowOf(compose.activity).nextStartedActivity
    /**
     * Blocks for the current stored preference state.
     */
    private fun prefs() = runBlocking { PreferencesManager(app).state.first() }
    /**
     * Waits for the compass counter text formatted with n.
     */
    private fun count(n: Int) = awaitText(az.format("compassCount", "n" to n))

    /**
     * The shell is up once the bottom-nav home item exists; the first start may take long, hence
     * 30 s.
     */
    private fun awaitShell() =
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("nav_home").fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `the next start shows the refreshed catalogue`() {
        // Of the seven bundled materials, the one İT bank is replaced by four: 7 - 1 + 4 = 10.
        awaitShell()
        // Seven materials bundled; the stored catalogue has three more question banks.
        compose.onNodeWithTag("home_stats").assertTextContains("10")
    }

    @Test
    fun `compass search, filters, saving, and an article read, shared and followed`() {
        awaitShell()
        tapIn("home_tile_compass")
        // The compass starts unfiltered with four articles.
        count(4)
        // Nothing saved yet: the saved view is empty.
        tap("compass_saved_chip")
        awaitText(az["compassEmptySaved"])
        tap("compass_saved_chip")

        // Searching "təqaüd" leaves one article. Clearing the field with an empty replacement
        // restores the full list for the filter steps.
        compose.onNodeWithTag("compass_search_input").performTextInput("təqaüd")
        count(1)
        compose.onNodeWithTag("compass_search_input").performTextReplacement("")
        // The applicants audience gives 3. Adding the finance category narrows to 1, the tuition
        // article. Tapping finance again removes that filter, and "all" resets to 4.
        click(az["compassApplicants"])
        count(3)
        click(az["catFinance"])
        count(1)
        assertTrue(shows("Təhsil haqqı"))
        click(az["catFinance"])
        count(3)
        compose.onAllNodesWithText(az["compassAll"]).onFirst().performClick()
        count(4)

        // Saving first-week makes the saved view hold exactly that article.
        tapIn("compass_save_first-week")
        tap("compass_saved_chip")
        count(1)
        assertTrue(shows("İlk həftə bələdçisi"))
        tap("compass_saved_chip")

        // Opening and saving the scholarship article; the saved set checked at the end then holds
        // both ids.
        tapIn("compass_card_scholarship")
        tap("compass_article_save")
        tap("compass_article_share")
        // Sharing starts a chooser whose wrapped intent carries the title, a blank line and the
        // summary as text.
        val share = started()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("Təqaüd qaydaları\n\nTəqaüd ortalama bala görə verilir.",
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Scrolls to each section heading or line, failing if any is absent from the article.
        listOf("Məbləğlər", "91-100", az["compassSteps"], "Sessiyanı borcsuz bitirin", az["compassSources"]).forEach(::see)
        // Tapping a source title starts an activity for its link.
        click("Təqaüd qaydaları")
        assertEquals("https://portal.example/scholarship", started().dataString)
        see(az["compassRelated"])
        // Tapping a related article opens it, and its body text appears.
        click("Təhsil haqqı")
        assertTrue(shows("Ödənişin vaxtı və yolları."))
        assertEquals(setOf("first-week", "scholarship"), prefs().savedCompassIds)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun `compass keeps its column at most 860dp wide on a wide window`() {
        awaitShell()
        tapIn("home_tile_compass")
        count(4)
        val width = compose.onNodeWithTag("compass_search_input").getBoundsInRoot().width
        assertTrue("$width", width <= 860.dp)
    }

    @Test
    fun `question banks downloaded or imported, quizzed and reviewed`() {
        awaitShell()
        tapIn("home_tile_tests")
        // Neither PDF of the finance subject can be fetched.
        tap("tests_subject")
        click("Maliyyə")
        tap("tests_load")
        awaitText(az["testLoadError"])

        // A picked PDF with no questions in it.
        val empty = File(app.cacheDir, "outline.pdf").apply { writeBytes(pdf("Course outline")) }
        tap("tests_import")
        val pick = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(compose.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(empty)))
        awaitText(az["testNoQuestions"])

        // The three newest İT banks (one missing) are fetched, not the fourth, and merged: four questions.
        tap("tests_subject")
        click("İnformasiya texnologiyaları")
        tap("tests_load")
        awaitText(az.format("testAvailable", "n" to 4))
        // takeRequest with a zero timeout returns null once the queue is empty, ending the
        // sequence. Only PDF paths are kept, in request order, including the URL-encoded space in
        // the first finance file.
        assertEquals(listOf("/pdf/maliyye%20test.pdf", "/pdf/maliyye-muhazire.pdf", "/pdf/it-1.pdf", "/pdf/it-2.pdf", "/pdf/it-3.pdf"),
            generateSequence { server.takeRequest(0, TimeUnit.SECONDS)?.path }.filter { it.startsWith("/pdf/") }.toList())

        // Four questions make the countdown start at 4:00.
        tapIn("tests_start")
        assertTrue(shows("${az["quizTimeLeft"]} 4:00"))
        // Each key is a fragment of one question; its pair holds the right and the wrong option
        // text.
        val answers = mapOf("Capital" to ("Baku" to "Ganja"), "Two plus" to ("4" to "5"),
            "even?" to ("8" to "7"), "planet" to ("Jupiter" to "Mars"))
        // Right, wrong, skipped, right: the options are shuffled, so each is found by its text.
        val asked = (0..3).map { i ->
            val question = answers.keys.single { shows(it) }
            val (right, wrong) = answers.getValue(question)
            if (i != 2) click(". " + if (i == 1) wrong else right)
            tapIn(if (i < 3) "quiz_next" else "quiz_finish")
            question
        }
        // Two right out of four gives 50%.
        tap("quiz_finish_confirm")
        compose.onNodeWithText("50%").assertExists()
        // Each review filter must show only the question answered that way, checked against all
        // four asked questions.
        for ((filter, question) in listOf("wrong" to asked[1], "skipped" to asked[2])) {
            tapIn("review_filter_$filter")
            see(question)
            assertEquals(listOf(question), asked.filter { shows(it) })
        }

        val dao = AppDatabase.getInstance(app).quizResultDao()
        // The result is written asynchronously, so the test polls until a row exists before
        // reading exactly one.
        compose.waitUntil(10_000) { runBlocking { dao.observeRecentResults().first() }.isNotEmpty() }
        val saved = runBlocking { dao.observeRecentResults().first() }.single()
        assertEquals("İnformasiya texnologiyaları", saved.subjectName)
        // Expected counts are 2 right, 1 wrong, 1 skipped, 4 in total and 50%.
        assertEquals(listOf(2, 1, 1, 4, 50), with(saved) { listOf(correctCount, wrongCount, skippedCount, total, percentage) })
        assertEquals(1, prefs().solvedTests)
    }

    @Test
    fun `PDFs, a rating and a note raise the record shown on the dashboard`() {
        awaitShell()
        tap("nav_courses")
        tap("courses_mode_subjects")
        // Opens the microeconomics subject, opens one PDF from its list and another from a
        // material's detail, adds a note and gives 4 stars.
        tapIn("subject_card_Mikroiqtisadiyyat")
        tapIn("open_pdf_mikro-seminar.pdf")
        // Opening a PDF starts a view intent.
        assertEquals(Intent.ACTION_VIEW, started().action)
        tapIn("subject_note_send") // blank: not sent
        compose.onNodeWithTag("subject_note_input").performTextInput("Seminar cümə günüdür")
        tap("subject_note_send")
        tapIn("material_card_mikro-muhazire.pdf")
        tap("detail_open_pdf")
        tapIn("rate_star_4")

        tap("top_profile_button")
        // 5 for the day's check-in, 2 + 2 for the PDFs, 2 for the rating, 3 for the note.
        awaitText("14 ${az["dashXp"]}")
        compose.onNodeWithText("Freshman").assertExists()
        // 14 XP earned with 86 to go puts the next rank, Scholar, at 100.
        compose.onNodeWithText(az.format("dashRankNext", "xp" to 86, "rank" to "Scholar")).assertExists()
        compose.onNodeWithText("1 ${az["dashDayUnit"]} ${az["dashStreak"]}").assertExists()
        // The PDF counter node sits beside a "PDF" label and must read 2.
        compose.onNode(hasText("2") and hasAnySibling(hasText("PDF"))).assertExists()
        val record = prefs()
        // Two PDFs opened, one note and one rating; each first action unlocks its badge alongside
        // first_login.
        assertEquals(listOf(2, 1, 1), listOf(record.pdfsOpened, record.notesCount, record.ratingsCount))
        assertEquals(setOf("first_login", "first_pdf", "first_comment", "first_rating"), record.unlockedBadges)
    }
}
