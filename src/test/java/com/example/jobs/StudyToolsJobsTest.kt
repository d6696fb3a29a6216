/*
 * Drives the GPA, request, timer and dashboard tools from the Home tiles on a tall window, with
 * the view-model package instrumented by Robolectric. Each test enters through open(), acts by
 * test tag, field index or Azerbaijani text, and checks the Room DAOs, stored preferences, toasts,
 * started intents and notifications. until() idles the main looper on every poll, so work the view
 * models post there runs while the test waits. Storage is wiped by FreshStorage before the
 * activity rule starts.
 */
package com.example.jobs

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.FreshStorage
import com.example.OfflineActivity
import com.example.data.local.AppDatabase
import com.example.data.local.PreferencesManager
import com.example.data.repository.StudyRepository
import com.example.ui.strings.stringsFor
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J10, J13, J14, J16: the study tools, driven from Home as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp", instrumentedPackages = ["com.example.ui.viewmodel"])
class StudyToolsJobsTest {
    /**
     * Not a rule by itself; it runs inside the chain after FreshStorage.
     */
    val compose = createAndroidComposeRule<OfflineActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshStorage()).around(compose)

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Looks up the database instance on every access.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val az = stringsFor("az")
    /**
     * Formats an Azerbaijani string with named arguments.
     */
    private fun text(key: String, vararg args: Pair<String, Any>) = az.format(key, *args)
    private fun tap(tag: String) = compose.onNodeWithTag(tag).performClick()
    /**
     * Polls up to 10 s, idling the main looper first each time.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); check() }
    private fun shown(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
    /**
     * The i-th editable node in tree order. Indices shift as rows are added: in the GPA list, each
     * subject adds a name field then a score field.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    /** From Home, through the feature tile [tile]. */
    private fun open(tile: String) {
        // Waits for the shell, scrolls Home until the tile exists, then taps it.
        compose.waitUntil(30_000) { compose.onAllNodesWithTag("nav_home").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag("home_tile_$tile"))
        tap("home_tile_$tile")
    }

    @Test
    fun `J10 GPA subjects, snapshots, share and predictor`() {
        open("gpa")
        val gpa = db.gpaDao()
        // The GPA screen starts with exactly one stored subject.
        until { runBlocking { gpa.observeSubjects().first() }.size == 1 }
        val first = runBlocking { gpa.observeSubjects().first() }.single().id
        // The one subject there is cannot be deleted.
        compose.onNodeWithTag("gpa_delete_$first").assertDoesNotExist()

        // Each edit copies the subject the row last got, so the next waits until the screen shows it.
        field(1).performTextInput("90")
        shown("90.00")
        // Two credit taps move the first subject to 5 credits; a new subject starts at 3, giving 8
        // credits in total.
        tap("gpa_credit_up_$first")
        shown("4")
        tap("gpa_credit_up_$first")
        shown("5")
        field(0).performTextInput("Micro")
        tap("gpa_add_subject")
        // Four editable fields means the second subject's name and score rows exist.
        until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 4 }
        // A score of 40 marks the second subject failed.
        field(3).performTextInput("40")
        shown(text("gpaFailed"))
        field(2).performTextInput("Macro")
        // Waits until both names are stored in row order.
        until { runBlocking { gpa.observeSubjects().first() }.map { it.name } == listOf("Micro", "Macro") }
        // 5 credits at 90 and 3 failed: 450 / 8.
        shown("56.25")
        shown(text("gpaGradeE"))
        shown(text("gpaMessage3"))

        // Saving a snapshot toasts and shows it as the previous GPA.
        tap("gpa_save_snapshot")
        assertEquals(text("gpaSnapshotSaved"), ShadowToast.getTextOfLatestToast())
        shown("${text("gpaPrevious")}: 56.25")
        // Raising 40 to 80 gives (5 × 90 + 3 × 80) / 8 = 690 / 8 = 86.25, a change of +30.00
        // against 56.25.
        field(3).performTextReplacement("80")
        shown("86.25")
        tap("gpa_save_snapshot")
        shown("${text("gpaChange")}: +30.00")
        // History is listed newest first.
        assertEquals(listOf(86.25, 56.25), runBlocking { gpa.observeHistory().first() }.map { it.gpa })

        tap("gpa_share_btn")
        val share = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
        // Both subjects now pass, so all 8 of 8 credits count in the shared text.
        assertEquals("UNEC GPA: 86.25 (8/8 cr)", share?.getStringExtra(Intent.EXTRA_TEXT))

        tap("gpa_tab_pred")
        // A target of 150 is rejected.
        compose.onNodeWithTag("gpa_target_input").performTextReplacement("150")
        shown(text("gpaPredictInvalid"))
        compose.onNodeWithTag("gpa_target_input").performTextReplacement("90")
        // In the formula, 16 is 8 credits done plus 8 remaining, and 690 is the current weighted
        // total from above.
        compose.onNodeWithTag("gpa_remaining_input").performTextReplacement("8")
        // (90 * 16 - 690) / 8
        shown(text("gpaPredictRequired", "target" to "90.0", "credits" to 8, "score" to "93.75"))

        tap("gpa_tab_calc")
        // Deleting the second subject leaves Micro alone at 90.00, whose delete button is hidden
        // again.
        val second = runBlocking { gpa.observeSubjects().first() }.last().id
        tap("gpa_delete_$second")
        until { runBlocking { gpa.observeSubjects().first() }.map { it.name } == listOf("Micro") }
        shown("90.00")
        compose.onNodeWithTag("gpa_delete_$first").assertDoesNotExist()
    }

    @Test
    fun `J13 requests, upvote, fulfil, thread replies and delete`() {
        open("requests")
        val requests = db.requestDao()
        // Text of only spaces keeps the create button disabled.
        compose.onNodeWithTag("req_text").performTextInput("   ")
        compose.onNodeWithTag("req_create").assertIsNotEnabled()
        compose.onNodeWithTag("req_text").performTextReplacement("Macro notes")
        compose.onNodeWithTag("req_course").performTextInput("2")
        compose.onNodeWithTag("req_subject").performTextInput("Economics")
        tap("req_create")
        shown("Macro notes")
        // The text field must be empty after creating, or this input would append to the previous
        // text.
        compose.onNodeWithTag("req_text").performTextInput("Stats finals")
        tap("req_create")
        shown("Stats finals")
        val stored = { runBlocking { requests.observeRequests().first() } }
        // Requests are stored newest first, and the first request keeps its course and subject.
        assertEquals(listOf("Stats finals", "Macro notes"), stored().map { it.text })
        assertEquals("2" to "Economics", stored().last().let { it.course to it.subject })

        // Newest first: the upvote of "Stats finals", the fulfil of "Macro notes".
        compose.onAllNodesWithText("^ 1")[0].performClick()
        // A new request starts with one upvote of one's own. Tapping it removes the vote, and
        // fulfilling the other sets its status.
        shown("^ 0")
        compose.onAllNodesWithText(text("reqMarkFound"))[1].performClick()
        shown(text("reqStatusFound"))
        until { stored().map { Triple(it.upvotes, it.isUpvotedByMe, it.status) } == listOf(Triple(0, false, "open"), Triple(1, true, "fulfilled")) }

        compose.onNodeWithText("Macro notes").performClick()
        compose.onNodeWithTag("reply_input").performTextInput("Library has it")
        tap("reply_send")
        shown("Library has it")
        // Sending an empty reply adds nothing, as the two-reply check below shows.
        tap("reply_send")
        compose.onNodeWithTag("reply_input").performTextInput("Scan it too")
        tap("reply_send")
        shown("Scan it too")
        val macro = stored().last().id
        val replies = { runBlocking { requests.observeReplies(macro).first() } }
        assertEquals(listOf("Library has it", "Scan it too"), replies().map { it.text })
        // Deleting the first reply leaves only the second, in the DAO and on screen.
        tap("reply_delete_${replies().first().id}")
        until { replies().map { it.text } == listOf("Scan it too") }
        gone("Library has it")

        tap("top_back_button")
        // The second Clear button deletes the Macro notes request; its replies go with it.
        compose.onAllNodesWithContentDescription(text("btnClear"))[1].performClick()
        until { stored().map { it.text } == listOf("Stats finals") }
        gone("Macro notes")
        assertEquals(emptyList<Any>(), replies())
    }

    @Test
    fun `J14 pomodoro and exam countdowns`() {
        // Granted so the finished session can post its notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        open("timer")
        val clock = compose.onNodeWithTag("timer_clock")
        val looper = shadowOf(Looper.getMainLooper())
        clock.assertTextEquals("25:00")
        tap("timer_start_pause")
        // Ten minutes running and ten paused leave 15:00, so only running time counts down.
        looper.idleFor(Duration.ofMinutes(10))
        tap("timer_start_pause")
        looper.idleFor(Duration.ofMinutes(10))
        clock.assertTextEquals("15:00")
        tap("timer_reset")
        clock.assertTextEquals("25:00")
        // Skipping from focus goes to the 5-minute break; the long break mode is 15 minutes.
        tap("timer_skip")
        clock.assertTextEquals("05:00")
        tap("timer_mode_LONG_BREAK")
        clock.assertTextEquals("15:00")
        tap("timer_skip")
        // After skipping the long break, a full 25-minute focus session plus one second completes.
        // It switches to the 05:00 break and records one session, 25 minutes, one total and one
        // notification.
        tap("timer_start_pause")
        looper.idleFor(Duration.ofMinutes(25).plusSeconds(1))
        until { compose.onAllNodesWithText("05:00").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("timer_stat_timerSession").assertTextEquals("1")
        compose.onNodeWithTag("timer_stat_timerMinsToday").assertTextEquals("25")
        assertEquals(1, runBlocking { PreferencesManager(app).state.first() }.pomodoroTotalCompleted)
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)

        val exams = { runBlocking { db.examDao().observeExams().first() } }
        listOf("Macroeconomics", "Statistics").forEach { name ->
            tap("exam_add")
            // Save stays disabled until the exam has a name.
            compose.onNodeWithTag("exam_save").assertIsNotEnabled()
            compose.onNodeWithTag("exam_name").performTextInput(name)
            tap("exam_save")
            shown(name)
        }
        assertEquals(setOf("Macroeconomics", "Statistics"), exams().map { it.subjectName }.toSet())
        // Both new exams show the today label; clearing the first leaves one exam and one label.
        assertEquals(2, compose.onAllNodesWithText(text("examToday")).fetchSemanticsNodes().size)
        compose.onAllNodesWithContentDescription(text("btnClear"))[0].performClick()
        until { exams().size == 1 && compose.onAllNodesWithText(text("examToday")).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun `J16 dashboard rank, streak, counters, badges, profile and results`() {
        open("dashboard")
        // A separate repository over the same database and preferences, used to add quiz results
        // outside the UI.
        val study = StudyRepository(db, PreferencesManager(app))
        // Off the main thread: a preferences edit the app left queued finishes there.
        val saving = thread {
            runBlocking {
                study.saveQuizResult("Microeconomics", 7, 2, 1, 10, 60)
                study.saveQuizResult("Statistics", 9, 1, 0, 10, 60)
            }
        }
        // Waits until both results are saved before checking the dashboard.
        until { !saving.isAlive }
        // 5 for the check-in, 14 and 18 for the quizzes.
        shown("37 ${text("dashXp")}")
        shown("Freshman")
        // 37 XP with 63 to go puts Scholar at 100.
        shown(text("dashRankNext", "xp" to 63, "rank" to "Scholar"))
        shown("1 ${text("dashDayUnit")} ${text("dashStreak")}")
        shown(text("dashStreakOk"))
        compose.onNodeWithText(text("dashSolved")).assertExists()
        // Two quizzes solved.
        shown("2")
        shown("İlk Addım")
        // Saving quiz results directly unlocks no badge beyond first_login.
        assertEquals(setOf("first_login"), runBlocking { PreferencesManager(app).state.first() }.unlockedBadges)
        // The quiz percentages are 9/10 = 90% and 7/10 = 70%.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("90%"))
        shown("70%")

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag("profile_save_btn"))
        compose.onNodeWithTag("profile_name_input").performTextInput("Aysel")
        compose.onNodeWithText(text("dashFacultyLabel")).performTextInput("Finance")
        compose.onNodeWithText(text("dashMajorLabel")).performTextInput("Banking")
        // Picks the third-year chip.
        compose.onNodeWithText(text("yearShort", "y" to 3)).performClick()
        tap("profile_save_btn")
        // The profile save toast uses the Save button text.
        assertEquals(text("btnSave"), ShadowToast.getTextOfLatestToast())
        // Waits until name, faculty, major and year are all stored.
        until {
            val p = runBlocking { PreferencesManager(app).state.first() }
            listOf(p.profileName, p.profileFaculty, p.profileMajor, p.profileYear) == listOf("Aysel", "Finance", "Banking", 3)
        }
    }
}
