/*
 * Renders a composable in a Robolectric activity under a `LocalStrings` provider for the chosen
 * language and captures the string it returns. This checks language selection, named placeholder
 * filling and the fallback for unknown keys.
 */
package com.example.ui.strings

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppStringsTest {
    private fun render(lang: String, text: @Composable () -> String): String {
        var out = ""
        // `out` is only set when the composition runs, which is why `render` idles the looper
        // before returning it.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            CompositionLocalProvider(LocalStrings provides stringsFor(lang)) { out = text() }
        }
        // Without this idle the composition would not have run yet, and `render` would return "".
        shadowOf(Looper.getMainLooper()).idle()
        return out
    }

    @Test
    fun followsLanguageFillsPlaceholdersAndFallsBack() {
        assertEquals("Home", render("en") { s("navHome") })
        assertEquals("Ana səhifə", render("az") { s("navHome") })
        // The named placeholders "a" and "n" take the values 3 and 7.
        assertEquals("3 / 7 answered", render("en") { s("testAnswered", "a" to 3, "n" to 7) })
        // A key with no translation comes back unchanged as the key itself.
        assertEquals("noSuchKey", render("en") { s("noSuchKey") })
    }
}
