/*
 * Robolectric UI tests of OfflineActivity on fresh storage. The shell appears once the catalogue
 * loads, with a timer notification channel registered, and an unreadable asset store yields the
 * offline_unavailable message. The tabs, profile, back arrow, theme toggle and language toggle are
 * exercised in turn. Native graphics mode lets the test draw the window to a bitmap and compare
 * real pixels.
 */
package com.example

import android.app.NotificationManager
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.ui.strings.stringsFor
import java.io.FileNotFoundException
import java.io.InputStream
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowArscAssetManager14

/** J3, J4: the offline app prepares the catalogue and shows the shell; the shell's tabs and top bar. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflineShellTest {
    /**
     * Order 0 resets storage before the compose rule, order 1, launches the activity.
     */
    @get:Rule(order = 0)
    val storage = FreshStorage()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<OfflineActivity>()

    /**
     * Kept in step with the language toggle, so text() looks up the strings the screen should
     * show.
     */
    private var lang = "az"
    private fun text(key: String) = stringsFor(lang)[key]
    private fun shows(key: String) = compose.onNodeWithText(text(key)).assertIsDisplayed()
    private fun tap(tag: String) = compose.onNodeWithTag(tag).performClick()
    private fun tab(tag: String) = tap(tag).assertIsSelected()

    private fun awaitShell() = compose.waitUntil(30_000) {
        compose.onAllNodesWithTag("nav_home").fetchSemanticsNodes().isNotEmpty()
    }

    /** The colour of the top bar, as drawn. */
    private fun topBarPixel(): Int {
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The pixel at mid width, 4 px below the top edge, is taken to lie in the top bar.
        return bitmap.getPixel(view.width / 2, 4)
    }

    @Test
    fun `the shell shows once the catalogue is ready`() {
        awaitShell()
        shows("appName")
        val notifications = compose.activity.getSystemService(NotificationManager::class.java)
        // The channel must already exist by the time the shell shows.
        assertNotNull(notifications?.getNotificationChannel(UnecApp.TIMER_CHANNEL_ID))
    }

    /**
     * The shadow makes every asset open fail, so the catalogue cannot be read and the activity
     * shows this string resource instead of the shell.
     */
    @Test
    @Config(shadows = [UnreadableAssets::class])
    fun `an unreadable catalogue shows offline_unavailable`() {
        val unavailable = compose.activity.getString(R.string.offline_unavailable)
        compose.waitUntil(30_000) { compose.onAllNodesWithText(unavailable).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `tabs, back arrow, profile, theme and language`() {
        awaitShell()
        tab("nav_functions")
        shows("functionsStudy")
        tab("nav_courses")
        tab("nav_more")
        // Top-level tabs show no back arrow.
        compose.onAllNodesWithTag("top_back_button").assertCountEquals(0)

        tap("top_profile_button")
        shows("navDashboard")
        // Back from the dashboard returns to the tab that was open, which is still selected.
        tap("top_back_button")
        compose.onNodeWithTag("nav_more").assertIsSelected()
        tab("nav_home")
        shows("appName")

        val before = topBarPixel()
        tap("top_theme_toggle")
        // Waits until the drawn colour differs, since the new theme shows only on a later frame.
        compose.waitUntil(5_000) { topBarPixel() != before }

        tap("top_lang_toggle")
        // Switched after the tap: English strings are expected once the screen has changed.
        lang = "en"
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text("navHome")).fetchSemanticsNodes().isNotEmpty() }
        shows("navMore")
    }
}

/** Assets that cannot be opened: the bundled catalogue cannot be read. */
@Implements(AssetManager::class)
class UnreadableAssets : ShadowArscAssetManager14() {
    /**
     * Throws for any file name, so every asset open fails, including the bundled catalogue's.
     */
    @Implementation
    fun open(fileName: String): InputStream = throw FileNotFoundException(fileName)
}
