/*
 * Checks three screens in isolation, each rendered with English strings in a bare
 * ComponentActivity under a plain Application. show() builds and resumes the activity through
 * Robolectric and sets the content. The empty compose rule then finds that content. The screens
 * get fixed data and recording lambdas, or, for the timer, a real view model and a prefs state the
 * test changes.
 */
package com.example.ui.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.MaterialRequestEntity
import com.example.data.local.UserPrefsState
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.stringsFor
import com.example.ui.viewmodel.TimerViewModel
import com.example.ui.viewmodel.freshStudyRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun show(content: @Composable () -> Unit) {
        // setup() takes the activity through create, start and resume before content is set.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { CompositionLocalProvider(LocalStrings provides stringsFor("en"), content = content) }
    }

    @Test
    fun requestsFilterByStatusAndCreateTrimmed() {
        val created = mutableListOf<List<String>>()
        val items = listOf(MaterialRequestEntity(1, "Open one"), MaterialRequestEntity(2, "Found one", status = "fulfilled"))
        // The create callback records text, course and subject as passed.
        show { RequestsScreen(items, { t, c, s -> created += listOf(t, c, s) }, {}, {}, {}, {}) }
        // The fulfilled filter hides the open request.
        rule.onNodeWithTag("req_filter_fulfilled").performClick()
        rule.onNodeWithText("Open one").assertDoesNotExist()
        rule.onNodeWithText("Found one").assertExists()
        rule.onNodeWithTag("req_text").performTextInput("  Macro notes ")
        rule.onNodeWithTag("req_course").performTextInput("2")
        rule.onNodeWithTag("req_create").performClick()
        // The text is trimmed, and a blank subject is passed as an empty string.
        assertEquals(listOf(listOf("Macro notes", "2", "")), created)
    }

    @Test
    fun threadOfAGoneRequestTakesNoReply() {
        // A null request shows the gone message and no reply field.
        show { RequestThreadScreen(null, flowOf(emptyList()), {}, {}) }
        rule.onNodeWithText("This request no longer exists.").assertExists()
        rule.onNodeWithTag("reply_input").assertDoesNotExist()
    }

    @Test
    fun timerCountsOnlyTodaysSessions() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val model = TimerViewModel(app, freshStudyRepository(app))
        // Sessions counted on a past date read as 0.
        val stale = UserPrefsState(pomodoroTodayDate = "2000-01-01", pomodoroTodaySessions = 3)
        var prefs by mutableStateOf(stale)
        show { TimerScreen(model, prefs, emptyList(), { _, _ -> }, {}) }
        rule.onNodeWithTag("timer_stat_timerSession").assertTextEquals("0")
        // Changing the state recomposes, and with today's date the same 3 sessions are shown.
        prefs = stale.copy(pomodoroTodayDate = LocalDate.now().toString())
        rule.onNodeWithTag("timer_stat_timerSession").assertTextEquals("3")
    }
}
