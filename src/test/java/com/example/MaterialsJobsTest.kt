/*
 * End-to-end Robolectric tests that start OfflineActivity on fresh storage and drive the materials
 * list, subject detail, material detail and curriculum screens by test tags and Azerbaijani
 * strings. A rule chain resets storage, points the news repository at a local server answering
 * 404, and then launches the activity. Each step checks both what the screen shows and what was
 * stored, reading preferences and DAOs directly. Steps also check what the app sent out: started
 * intents, download requests and toasts.
 */
package com.example

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.PreferencesManager
import com.example.data.repository.NewsRepository
import com.example.ui.strings.stringsFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J7, J8, J9, J11: materials, a subject, a material and the curriculum, driven from the running app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class MaterialsJobsTest {
    private val app: UnecApp = ApplicationProvider.getApplicationContext()
    private val news = MockWebServer()
    private val compose = createAndroidComposeRule<OfflineActivity>()

    /** The news fetched at start come from a local server that has none. */
    private val localNews = object : ExternalResource() {
        // The 404 is queued first so the news request at startup gets it. The lazy delegate's
        // backing field is then replaced with an already-resolved repository pointing at the
        // server, before the activity exists.
        override fun before() {
            news.enqueue(MockResponse().setResponseCode(404))
            UnecApp::class.java.getDeclaredField("newsRepository\$delegate").apply { isAccessible = true }
                .set(app, lazyOf(NewsRepository(news.url("/s/x").toString())))
        }
        override fun after() = news.shutdown()
    }

    /**
     * Order matters: storage is reset and news redirected before the compose rule launches the
     * activity, and they are torn down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshStorage()).around(localNews).around(compose)

    private val az = stringsFor("az")
    /**
     * Each read blocks for the current stored state, so it sees edits made since the last read.
     */
    private val prefs get() = runBlocking { PreferencesManager(app).state.first() }
    private val community get() = AppDatabase.getInstance(app).subjectCommunityDao()
    private val downloads get() = shadowOf(app.getSystemService(DownloadManager::class.java))

    private fun tap(tag: String) = compose.onNodeWithTag(tag).performClick()
    private fun subject(name: String) = compose.onNodeWithTag("subject_card_$name", useUnmergedTree = true)
    private fun tapText(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * The Checkbox role picks the filter chip over any plain text with the same label.
     */
    private fun chip(text: String) = compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox))
    /**
     * Clearing first makes the field hold exactly the given text; an empty string leaves it blank.
     */
    private fun type(tag: String, text: String) = compose.onNodeWithTag(tag).run { performTextClearance(); performTextInput(text) }
    /** Waits, running the main looper too: the view models' coroutines and DataStore's edits run there. */
    private fun eventually(condition: () -> Boolean) = compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun await(text: String, present: Boolean = true) =
        eventually { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present }
    /**
     * Waits for the material count label formatted with n, e.g. count(7) for the whole bundled
     * list.
     */
    private fun count(n: Int) = await(az.format("matCount", "n" to n))
    /**
     * Each call takes the next started intent from the queue, so calls must follow the taps in
     * order.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity
    private fun start(tab: String) {
        // The shell appears only after the catalogue is prepared, hence the long wait.
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("nav_home").fetchSemanticsNodes().isNotEmpty() }
        tap(tab)
    }

    @Test
    fun `J7 materials - search, favourites, filters, major, year, open and download`() {
        start("nav_courses")
        count(7)
        // Case and Azerbaijani letters are folded, so this query narrows seven materials to
        // statistika.pdf alone.
        type("materials_search_input", "qrafik ÖLÇÜ")
        count(1)
        tap("open_pdf_statistika.pdf")
        assertEquals("https://catalog-cdn.example/pdf/statistika.pdf", started().dataString)
        tap("download_pdf_statistika.pdf")
        // One tap enqueues exactly one download request and shows the download toast.
        assertEquals(1, downloads.requestCount)
        assertEquals(az["downloadStarted"], ShadowToast.getTextOfLatestToast())

        type("materials_search_input", "mikro")
        count(2)
        // mikro-muhazire is toggled once and mikro-seminar twice (on, then off), so only the first
        // stays a favourite; stored keys carry the pdf/ prefix.
        listOf("muhazire", "seminar", "seminar").forEach { tap("fav_toggle_mikro-$it.pdf") }
        eventually { prefs.favoriteKeys == setOf("pdf/mikro-muhazire.pdf") }
        type("materials_search_input", "")
        tap("chip_materials_fav")
        count(1)
        tap("chip_materials_all")
        count(7)

        tap("chip_materials_filter")
        chip(az["formatTest"]).performClick()
        // Filters combine: the format chip leaves 3, adding the second chip leaves 1, reset
        // restores 7, and the last chip alone leaves 4.
        count(3)
        chip("Mühazirə").performClick()
        count(1)
        tapText(az["matFilterReset"])
        count(7)
        chip("İqtisadiyyat").performClick()
        count(4)
        tapText(az["matFilterApply"])

        tap("courses_mode_subjects")
        tap("year_chip_2")
        // The year choice is persisted. With the major stored as economics, Statistika shows in
        // year 2, while Maliyyə, which shows there on fresh storage in J8, does not.
        eventually { prefs.selectedMaterialsYear == 2 }
        subject("Statistika").assertExists()
        subject("Maliyyə").assertDoesNotExist()
        assertEquals("economics", prefs.selectedMajor)
    }

    @Test
    fun `J8 subject detail - badges, hints, practice test, tagged notes`() {
        start("nav_courses")
        tap("courses_mode_subjects")
        tap("year_chip_2")
        eventually { prefs.selectedMaterialsYear == 2 }
        subject("Maliyyə").performClick()
        listOf(az["formatTest"], "MAL201", "S3", "• Bu fənn Elektron-Test formatındadır.").forEach { await(it) }
        compose.onNodeWithTag("material_card_maliyye test.pdf").assertExists()
        compose.onNodeWithTag("material_card_maliyye-muhazire.pdf").assertExists()

        // A blank note is not saved: only the two real notes are found below.
        type("subject_note_input", "   ")
        tap("subject_note_send")
        type("subject_note_input", "Keçən ilin sualları")
        tap("subject_note_send")
        // The first note keeps the default tag; picking the tip chip tags the next one.
        chip(az["noteTagTip"]).performClick()
        type("subject_note_input", "Test 40 sualdır")
        tap("subject_note_send")
        await("Test 40 sualdır")
        val notes = { runBlocking { community.observeNotes("Maliyyə").first() } }
        assertEquals(setOf("Keçən ilin sualları" to "noteTagNote", "Test 40 sualdır" to "noteTagTip"),
            notes().map { it.text to it.tagKey }.toSet())
        // The delete button is the node described by btnClear that shares a parent with that
        // note's text.
        compose.onNode(hasContentDescription(az["btnClear"]) and hasAnySibling(hasText("Keçən ilin sualları"))).performClick()
        await("Keçən ilin sualları", present = false)
        assertEquals(listOf("Test 40 sualdır"), notes().map { it.text })

        // The practice-test button opens Tests with this subject already chosen.
        tap("subject_practice_test")
        eventually { compose.onAllNodesWithTag("tests_subject").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("tests_subject").assertTextEquals("Maliyyə")
    }

    @Test
    fun `J9 material detail - open, download, share, favourite, rate, report, related`() {
        start("nav_courses")
        type("materials_search_input", "maliyye muhazire")
        count(1)
        tap("material_card_maliyye-muhazire.pdf")
        val url = "https://catalog-cdn.example/pdf/maliyye-muhazire.pdf"
        tap("detail_open_pdf")
        assertEquals(url, started().dataString)
        tap("detail_download_pdf")
        assertEquals(1, downloads.requestCount)
        tap("detail_share_btn")
        // The share intent is wrapped in the started chooser's EXTRA_INTENT.
        val share = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(url))

        tap("detail_favorite_btn")
        eventually { prefs.favoriteKeys == setOf("pdf/maliyye-muhazire.pdf") }
        tap("rate_star_4")
        await(az.format("mdYourRating", "r" to 4))
        // Rating again replaces the stored rating, so one row remains, with 2 stars.
        tap("rate_star_2")
        await(az.format("mdYourRating", "r" to 2))
        assertEquals(listOf(2), runBlocking { community.observeAllRatings().first() }.map { it.stars })

        tap("detail_report_btn")
        chip(az["reportTypeBroken"]).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Link açılmır")
        tapText(az["btnSend"])
        val mail = started().dataString!!
        // The mailto URI holds the typed text percent-encoded as UTF-8, plus a second fixed
        // encoded phrase. mail is passed as the failure message.
        assertTrue(mail, mail.startsWith("mailto:") && "Link%20a%C3%A7%C4%B1lm%C4%B1r" in mail && "S%C4%B1n%C4%B1q%20link" in mail)

        await(az["mdSameSubject"])
        compose.onNodeWithTag("material_card_maliyye test.pdf").assertExists()
        await(az["mdSameSemester"])
        // A related item opens that subject's detail, which shows its code.
        tapText("Statistika")
        await("STA202")
    }

    @Test
    fun `J11 curriculum - major, year, search, marks, credits, open subject`() {
        start("nav_home")
        tap("home_tile_plan")
        // Before a major is picked the total is 25; for finance it is 19.
        await("0 / 25")
        tap("curr_major_finance")
        await("0 / 19")
        eventually { prefs.selectedCurriculumMajor == "finance" }
        chip(az.format("yearShort", "y" to 2)).performClick()
        await("Azərbaycan tarixi", present = false)
        chip(az["currAllSemesters"]).performClick()
        type("curr_search_input", "BANK")
        await("İnformasiya texnologiyaları", present = false)
        await("Seçmə fənn - 2 (Bank işi)")
        type("curr_search_input", "")

        // Finds the toggle whose parent also holds the subject name.
        fun mark(name: String) = compose.onNode(isToggleable() and hasParent(hasText(name, substring = true))).performClick()
        mark("Maliyyə")
        mark("İnformasiya texnologiyaları")
        // Marking both gives 11, and unmarking the second leaves 6, so Maliyyə counts 6 and the
        // other subject counts 5.
        await("11 / 19")
        mark("İnformasiya texnologiyaları")
        await("6 / 19")
        val marks = runBlocking { AppDatabase.getInstance(app).curriculumOverrideDao().observeForMajor("finance").first() }
        // Unmarking keeps a row with completed false instead of removing it; keys join a number
        // and the name with ::.
        assertEquals(mapOf("3::Maliyyə" to true, "2::İnformasiya texnologiyaları" to false), marks.associate { it.subjectKey to it.completed })

        tapText("İnformasiya texnologiyaları")
        await("INF102")
    }
}
