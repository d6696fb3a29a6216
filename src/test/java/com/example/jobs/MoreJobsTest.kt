/*
 * Screen tests for More and settings, Support, and Functions with its games, on top of AppJobs
 * with a news server that answers 404. Helpers open a More row and close its dialog, or tap a link
 * and check the launched view intent. MissingGame is a Robolectric shadow of AssetManager: while
 * its shared missing flag is set, opening the Unepoly page asset throws, which lets the Functions
 * test see the unavailable state and then a successful retry.
 */
package com.example.jobs

import android.content.res.AssetManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.core.view.children
import androidx.test.espresso.Espresso.pressBack
import com.example.R
import com.example.data.repository.CatalogRepository
import com.example.data.local.PreferencesManager
import com.example.ui.screens.UNEPOLY_ASSET
import com.example.ui.strings.stringsFor
import com.example.ui.theme.unecThemes
import java.io.FileNotFoundException
import java.io.InputStream
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowArscAssetManager14

/** J17 More and settings, J18 Support, J19 Functions and Games. */
@RunWith(RobolectricTestRunner::class)
class MoreJobsTest : AppJobs(LocalNews(MockResponse().setResponseCode(404))) {
    /**
     * Scrolls to the row, taps it, checks each text exists and closes the dialog with OK.
     */
    private fun dialog(row: String, vararg texts: String) {
        scrollTap(row)
        texts.forEach { compose.onNodeWithText(it).assertExists() }
        tapText("OK")
    }

    /**
     * Scrolls the list to the link's text, taps it and checks the view intent for url.
     */
    private fun link(text: String, url: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        tapText(text)
        opened(url)
    }

    @Test
    fun `More opens favourites and features, shows its dialogs and links, and sets language and theme`() {
        await("nav_more")
        // The first two catalogue materials become favourites.
        val favourites = CatalogRepository(app).allMaterials.take(2)
        // Off the main thread: DataStore runs a pending edit of the app's view model on it.
        thread { runBlocking { favourites.forEach { PreferencesManager(app).toggleFavorite(it.favKey) } } }
        tap("nav_more")
        // The thread is not joined; waiting for the count in the More label is what tells the
        // edits landed.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text("moreFavorites") + " (2)").fetchSemanticsNodes().isNotEmpty() }
        tap("more_favorites")
        // The favourites row opens materials with the favourites chip selected and the count text
        // for two items.
        compose.onNodeWithTag("chip_materials_fav").assertIsSelected()
        shows(stringsFor("az").format("matCount", "n" to 2))
        await("material_card_${favourites[0].file}")
        // Back returns from the material list to More.
        pressBack()
        await("more_compass")
        listOf("more_compass" to "compass_search_input", "more_requests" to "req_text", "more_timer" to "timer_clock").forEach { (row, screen) ->
            scrollTap(row)
            await(screen)
            tap("top_back_button")
            await("nav_more")
        }
        dialog("more_contributors", text("contribCode"), "• Sample Contributor 1", "• Sample Contributor 6")
        dialog("more_about", text("aboutBody"))
        dialog("more_privacy", "Yerli yaddaş")
        dialog("more_terms", "Platforma")
        link("Telegram", "https://telegram.example/example-channel")
        link("Email", "mailto:contact@mail.example")

        scrollTap("more_settings")
        // There are eleven themes, each with its own chip.
        assertEquals(11, unecThemes.size)
        unecThemes.forEach { compose.onNodeWithTag("theme_chip_${it.key}").assertExists() }
        val theme = unecThemes[1].key
        tap("theme_chip_$theme")
        // Waits for the stored key before checking the chip shows as selected.
        compose.waitUntil(5_000) { prefs().themeKey == theme }
        compose.onNodeWithTag("theme_chip_$theme").assertIsSelected()
        tap("settings_lang_en")
        compose.waitUntil(5_000) { prefs().lang == "en" }
        // After switching to English, the settings screen shows the English theme label.
        shows(text("settingsTheme", "en"))
    }

    @Test
    fun `Support opens the BirBank and M10 links and shows their QR codes`() {
        await("nav_more")
        tap("nav_more")
        scrollTap("more_support")
        // Each card opens its payment link, then shows a QR dialog found by its content
        // description, closed with the close button.
        listOf(
            Triple("support_birbank", "https://app.birbank.az/qp?t=2&id=YOUR_BIRBANK_PAYMENT_ID", R.string.qr_birbank_desc),
            Triple("support_m10", "https://m10.onelink.me/g54T/YOUR_M10_LINK_ID", R.string.qr_m10_desc),
        ).forEach { (card, url, qr) ->
            scrollTap(card + "_open")
            opened(url)
            tap(card + "_qr")
            compose.onNodeWithContentDescription(app.getString(qr)).assertExists()
            tapText(text("btnClose"))
        }
    }

    @Test
    @Config(shadows = [MissingGame::class])
    fun `Functions open the study tools and website links, Unepoly retries until its page loads`() {
        await("nav_functions")
        tap("nav_functions")
        scrollTap("navGpa")
        await("gpa_tab_calc")
        tap("top_back_button")
        await("nav_functions")
        scrollTap("navStudentPlus")
        opened("https://campus-portal.example/#/student-plus")
        scrollTap("navGames")
        scrollTap("gamesRingEscape")
        opened("https://campus-portal.example/#/games/ring-escape")

        // The flag is static and shared, so it is set back to false before the retry, both for the
        // second load and for later tests.
        MissingGame.missing = true
        scrollTap("unepoly")
        shows(text("gameUnavailable"))
        MissingGame.missing = false
        tap("unepoly_retry")
        await("unepoly_web")
        // Exactly one WebView must be in the window, and its last loaded url must be the asset's
        // path.
        val web = webViews(compose.activity.window.decorView).single()
        assertEquals("file:///android_asset/$UNEPOLY_ASSET", shadowOf(web).lastLoadedUrl)
    }

    /**
     * Depth-first walk: a WebView is returned itself, a ViewGroup yields those found among its
     * children, any other view none.
     */
    private fun webViews(view: View): List<WebView> =
        if (view is WebView) listOf(view) else (view as? ViewGroup)?.children?.flatMap { webViews(it) }?.toList().orEmpty()
}

/** Assets where the game's page is missing while [missing] is set. */
@Implements(AssetManager::class)
class MissingGame : ShadowArscAssetManager14() {
    /**
     * Robolectric injects the AssetManager this shadow stands for.
     */
    @RealObject
    private lateinit var real: AssetManager

    /**
     * Replaces open with a name only; the asset's name throws while missing is set, and every
     * other call goes to the two-argument overload with streaming access, the mode the
     * one-argument open uses, which this shadow does not replace.
     */
    @Implementation
    fun open(fileName: String): InputStream =
        if (missing && fileName == UNEPOLY_ASSET) throw FileNotFoundException(fileName)
        else real.open(fileName, AssetManager.ACCESS_STREAMING)

    companion object {
        // Shared by every shadow instance and every test in the process.
        var missing = false
    }
}
