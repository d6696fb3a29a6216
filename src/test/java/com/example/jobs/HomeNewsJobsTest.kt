/*
 * Shared setup for the app's screen tests and the Home and news tests. LocalNews cuts the network
 * in Robolectric and puts a NewsRepository aimed at a local MockWebServer into the app, which
 * answers its queued pages one request at a time. AppJobs chains LocalNews, then FreshStorage,
 * then the compose rule, so the repository is swapped and storage reset before OfflineActivity
 * starts; its helpers find nodes by test tag or by text from stringsFor, and read started intents
 * through Robolectric shadows. HomeNewsJobsTest serves one news page, then an HTTP 500 for the
 * refresh.
 */
package com.example.jobs

import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.example.FreshStorage
import com.example.OfflineActivity
import com.example.UnecApp
import com.example.data.local.PreferencesManager
import com.example.data.repository.CatalogRepository
import com.example.data.repository.NewsRepository
import com.example.ui.strings.stringsFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Offline, with the app's Telegram news read from a local server that answers [pages] in turn. */
class LocalNews(vararg pages: MockResponse) : ExternalResource() {
    /**
     * The application object, cast to UnecApp.
     */
    val app: UnecApp = ApplicationProvider.getApplicationContext()
    /**
     * Responses are queued at construction and served in order, one per request.
     */
    private val server = MockWebServer().apply { pages.forEach(::enqueue) }

    override fun before() {
        // With no active network info, ConnectivityManager reports the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // A by lazy property keeps its Lazy in a field named after it with a delegate suffix;
        // setting an already filled Lazy there makes the app use the local server, as long as this
        // runs before the app first reads the property.
        UnecApp::class.java.getDeclaredField("newsRepository\$delegate").apply { isAccessible = true }
            .set(app, lazyOf(NewsRepository(server.url("/s/x").toString())))
    }

    override fun after() = server.shutdown()
}

/** The app's own steps, shared by the job tests of one screen. */
abstract class AppJobs(news: LocalNews) {
    val app = news.app
    /**
     * Not a rule on its own: it runs innermost in the chain below, so the activity starts after
     * the news swap and storage reset.
     */
    val compose = createAndroidComposeRule<OfflineActivity>()

    /**
     * The outer rule's before runs first and its after last, so the server shuts down only after
     * the activity is gone.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(news).around(FreshStorage()).around(compose)

    /**
     * Looks the key up in the string table of a language, Azerbaijani by default.
     */
    fun text(key: String, lang: String = "az") = stringsFor(lang)[key]
    fun tap(tag: String) = compose.onNodeWithTag(tag).performClick()
    fun tapText(text: String) = compose.onNodeWithText(text).performClick()
    fun shows(text: String) = compose.onNodeWithText(text).assertIsDisplayed()
    /**
     * The second argument searches the unmerged tree, so tags inside merged nodes are found; waits
     * up to 30 seconds.
     */
    fun await(tag: String) = compose.waitUntil(30_000) { compose.onAllNodesWithTag(tag, true).fetchSemanticsNodes().isNotEmpty() }
    /** The stored preferences, once the main thread has run what it was given (the app's edits). */
    fun prefs() = compose.waitForIdle().let { runBlocking { PreferencesManager(app).state.first() } }

    /** Scrolls the screen's list to [tag] and taps it. */
    fun scrollTap(tag: String) {
        // onNode expects exactly one scrollable node on screen.
        compose.onNode(hasScrollAction()).performScrollToNode(hasTestTag(tag))
        tap(tag)
    }

    /** The last link the app handed to the system. */
    fun opened(url: String) = shadowOf(app).nextStartedActivity.run {
        // Robolectric hands out started intents in order, so each call checks the next launch.
        assertEquals(Intent.ACTION_VIEW, action)
        assertEquals(url, dataString)
    }
}

/**
 * A minimal message with no anchor; the date's day is id % 10, so 41 falls on the 1st and 43 on
 * the 3rd, making 43 the newest.
 */
private fun post(id: Int, text: String) = """<div class="tgme_widget_message" data-post="x/$id">
    <div class="tgme_widget_message_text js-message_text">$text</div><time datetime="2025-10-0${id % 10}T09:00:00+00:00"></time></div>"""

/** J5 news and J6 Home. */
@RunWith(RobolectricTestRunner::class)
class HomeNewsJobsTest : AppJobs(
    LocalNews(
        MockResponse().setBody("<html>" + post(41, "Imtahan cədvəli") + post(43, "Yeni materiallar") + "</html>"),
        MockResponse().setResponseCode(500),
    ),
) {
    @Test
    fun `news shows on Home and in the updates sheet, the newest is marked seen, a failed refresh keeps the posts`() {
        // The post's link opened below is built from the data-post id, since this page carries no
        // anchor.
        await("home_news_43")
        shows("Imtahan cədvəli")
        tap("home_news_43")
        opened("https://t.me/x/43")
        // The unread dot stays after opening a post from Home.
        await("top_unread_dot")

        // The refresh meets the queued 500, and the error shows while the loaded posts stay.
        tap("home_news_refresh")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("HTTP 500").fetchSemanticsNodes().isNotEmpty() }
        shows("Yeni materiallar")

        tap("top_updates_button")
        shows(text("notifTitle"))
        // Each post shows twice: on Home and in the sheet.
        compose.onAllNodesWithText("Yeni materiallar").assertCountEquals(2)
        compose.onAllNodesWithText("Imtahan cədvəli").assertCountEquals(2)
        // Opening the sheet stores 43 as the newest seen id, after which the dot disappears.
        compose.waitUntil(5_000) { prefs().seenTgMaxId == 43L }
        compose.onAllNodesWithTag("top_unread_dot", true).assertCountEquals(0)
        tapText(text("newsTelegram"))
        opened("https://channel.example/news")
    }

    @Test
    fun `Home counts the catalogue and its tiles open each feature`() {
        await("home_stats")
        val catalog = CatalogRepository(app)
        // The stats text must match the counts of a freshly built CatalogRepository, each number
        // followed by its label.
        compose.onNodeWithTag("home_stats").assertTextEquals(
            "${catalog.allMaterials.size}", text("homeStatMaterials"),
            "${catalog.subjectCatalog.size}", text("homeStatSubjects"),
            "${catalog.curriculumMajors.size}", text("homeStatMajors"),
        )
        // Each pair maps a Home tile to a tag that only its screen shows; after each, back leads
        // home again.
        listOf(
            "compass" to "compass_search_input", "tests" to "tests_subject", "gpa" to "gpa_tab_calc",
            "plan" to "curr_search_input", "requests" to "req_text", "timer" to "timer_clock",
        ).forEach { (tile, screen) ->
            scrollTap("home_tile_$tile")
            await(screen)
            tap("top_back_button")
            await("nav_home")
        }
        // The dashboard tile is checked by its title text.
        scrollTap("home_tile_dashboard")
        shows(text("navDashboard"))
        tap("top_back_button")
        // The stats block opens the materials search and selects the courses tab in the bottom
        // bar.
        scrollTap("home_stats")
        await("materials_search_input")
        compose.onNodeWithTag("nav_courses").assertIsSelected()
    }
}
