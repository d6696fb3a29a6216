/*
 * Robolectric tests of StudyRepository over the app's Room database and PreferencesManager. Each
 * test calls repository methods and reads the affected flows once with first(), checking both the
 * stored rows and what the calls add to preferences: XP, streak, counters and badges. The last
 * test also checks the static rank calculation.
 */
package com.example.data.repository

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.resetStorage
import com.example.data.local.PreferencesManager
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StudyRepositoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    private lateinit var prefs: PreferencesManager
    private lateinit var repo: StudyRepository

    @Before
    fun setUp() {
        // Runs before the database and preferences objects are built, so each test gets them from
        // the state it leaves.
        resetStorage()
        db = AppDatabase.getInstance(context)
        prefs = PreferencesManager(context)
        repo = StudyRepository(db, prefs)
    }

    @Test
    fun gpaSubjectsAddUpdateDeleteAndSnapshot() = runBlocking {
        // The second call must add nothing: after one deletion, single() below needs exactly two
        // rows.
        repo.ensureInitialGpaRow()
        repo.ensureInitialGpaRow()
        repo.addGpaSubject(1)
        val (first, second) = repo.gpaSubjectsFlow.first()
        // Both rows get credit 3 from the repository.
        assertEquals(listOf(3, 3), listOf(first.credit, second.credit))
        repo.updateGpaSubject(second.copy(name = "Math", credit = 5, score = 91.0))
        repo.deleteGpaSubject(first.id)
        val left = repo.gpaSubjectsFlow.first().single()
        assertEquals(Triple("Math", 5, 91.0), Triple(left.name, left.credit, left.score))

        repo.saveGpaSnapshot(3.5, 5, 5, 1)
        val snap = repo.gpaHistoryFlow.first().single()
        assertEquals(3.5, snap.gpa, 0.0)
        assertEquals(1, snap.subjectCount)
        // Saving a snapshot is the first activity of the day, so the streak starts at 1.
        assertEquals(1, repo.prefsFlow.first().streak)
    }

    @Test
    fun aDatabaseOfAnOlderSchemaVersionOpens() = runBlocking {
        // Nothing has opened the database yet: Room finds the file an older release left.
        context.openOrCreateDatabase("unec_hub.db", 0, null).use {
            // A table with only an id column under version 4; addExam below is the first to open
            // the file, so the test passes only if Room accepts it.
            it.execSQL("CREATE TABLE gpa_history (id INTEGER PRIMARY KEY)")
            it.version = 4
        }
        repo.addExam("Law", "2030-01-05")
        assertEquals(listOf("Law"), repo.examCountdownsFlow.first().map { it.subjectName })
    }

    @Test
    fun examCountdownsComeInDateOrder() = runBlocking {
        // The name is trimmed, and the flow sorts by date: Law in January comes before Economics
        // in June although it was added second.
        repo.addExam("  Economics ", "2030-06-10")
        repo.addExam("Law", "2030-01-05")
        val exams = repo.examCountdownsFlow.first()
        assertEquals(listOf("Law", "Economics"), exams.map { it.subjectName })
        // Removing the first entry, Law, leaves only the June date.
        repo.deleteExam(exams[0].id)
        assertEquals(listOf("2030-06-10"), repo.examCountdownsFlow.first().map { it.examDateIso })
    }

    @Test
    fun requestsWithRepliesUpvoteFulfilAndDelete() = runBlocking {
        repo.addRequest("Need notes", "2", "Micro", "")
        val req = repo.materialRequestsFlow.first().single()
        // A new request starts at one upvote, marked as mine, under the author name UNEC Student.
        assertEquals(Triple("UNEC Student", 1, true), Triple(req.authorName, req.upvotes, req.isUpvotedByMe))
        // Reply text is trimmed and a blank author is accepted; after the request and both replies
        // notesCount is 2.
        repo.addRequestReply(req.id, "Aysel", " here ")
        repo.addRequestReply(req.id, "", "me too")
        assertEquals(listOf("here", "me too"), repo.observeRequestReplies(req.id).first().map { it.text })
        assertEquals(2, repo.prefsFlow.first().notesCount)

        // Toggling removes my upvote, 1 to 0; the request is read again before toggleFulfilled
        // because req still holds the old counts.
        repo.toggleUpvote(req)
        repo.toggleFulfilled(repo.materialRequestsFlow.first().single())
        val updated = repo.materialRequestsFlow.first().single()
        assertEquals(Triple("fulfilled", 0, false), Triple(updated.status, updated.upvotes, updated.isUpvotedByMe))

        // Deleting a request also removes its replies.
        repo.deleteRequest(req.id)
        assertTrue(repo.materialRequestsFlow.first().isEmpty())
        assertTrue(repo.observeRequestReplies(req.id).first().isEmpty())
    }

    @Test
    fun subjectNotesWithAndWithoutTag() = runBlocking {
        // Text is trimmed, a null tag stays null, a blank author becomes UNEC Student, and only
        // the Finance notes are returned; sorting by id fixes the order for the check.
        repo.addSubjectNote("Finance", "Kamal", "teacher", " tagged ")
        repo.addSubjectNote("Finance", "", null, "plain")
        repo.addSubjectNote("Law", "Kamal", null, "elsewhere")
        val notes = repo.observeSubjectNotes("Finance").first().sortedBy { it.id }
        assertEquals(listOf("tagged" to "teacher", "plain" to null), notes.map { it.text to it.tagKey })
        assertEquals("UNEC Student", notes[1].authorName)
        repo.deleteSubjectNote(notes[0].id)
        assertNull(repo.observeSubjectNotes("Finance").first().single().tagKey)
        val state = repo.prefsFlow.first()
        // Three notes give notesCount 3 and 9 XP, and deleting one takes neither back.
        assertEquals(3 to 9, state.notesCount to state.xp)
    }

    @Test
    fun materialRatingsReplacePerKey() = runBlocking {
        // Stars are held to 1 to 5, so 9 is stored as 5 and 0 as 1; the second rating of a key
        // replaces the first.
        repo.setMaterialRating("micro|1", 2)
        repo.setMaterialRating("micro|1", 9)
        repo.setMaterialRating("law|2", 0)
        val ratings = repo.materialRatingsFlow.first().associate { it.favKey to it.stars }
        assertEquals(mapOf("micro|1" to 5, "law|2" to 1), ratings)
        assertTrue("first_rating" in repo.prefsFlow.first().unlockedBadges)
    }

    @Test
    fun quizResultIsSavedAndCounted() = runBlocking {
        repo.saveQuizResult("Statistics", correct = 7, wrong = 1, skipped = 1, total = 9, durationSec = 120)
        val result = repo.recentQuizResultsFlow.first().single()
        // The score equals the correct count, and 7 of 9 is about 77.8 percent, stored as 78.
        assertEquals(listOf(7, 9, 78, 7, 1, 1, 120), with(result) {
            listOf(score, total, percentage, correctCount, wrongCount, skippedCount, durationSec)
        })
        val state = repo.prefsFlow.first()
        assertEquals(1 to 14, state.solvedTests to state.xp)
    }

    @Test
    fun studyRecordXpStreakBadgesAndRank() = runBlocking {
        // One opened PDF gives 2 XP, one PDF counted, a streak of 1 and the first_pdf badge.
        repo.onPdfOpened()
        var state = repo.prefsFlow.first()
        assertEquals(listOf(2, 1, 1), listOf(state.xp, state.pdfsOpened, state.streak))
        assertEquals(setOf("first_pdf"), state.unlockedBadges)

        // Two check-ins on the same day bring XP from 2 to 7, store today as the login date and
        // add only the first_login badge.
        repo.recordDailyCheckIn()
        repo.recordDailyCheckIn()
        state = repo.prefsFlow.first()
        assertEquals(7, state.xp)
        assertEquals(LocalDate.now().toString(), state.lastLoginDate)
        assertEquals(setOf("first_pdf", "first_login"), state.unlockedBadges)

        // Active yesterday with a six-day streak: today's first action makes seven and pays the bonus once.
        prefs.editRaw {
            it[PreferencesManager.RawKeys.LAST_ACTIVE] = LocalDate.now().minusDays(1).toString()
            it[PreferencesManager.RawKeys.STREAK] = 6
        }
        repo.onPdfOpened()
        repo.onPdfOpened()
        state = repo.prefsFlow.first()
        // The first PDF pays 2 plus the 30 bonus for reaching a seven-day streak; the second pays
        // only 2 and leaves the streak at 7.
        assertEquals(listOf(7 + 2 + 30 + 2, 7), listOf(state.xp, state.streak))
        assertTrue(state.unlockedBadges.containsAll(listOf("streak_3", "streak_7")))
        assertFalse("streak_30" in state.unlockedBadges)

        val rank = StudyRepository.getRankProgress(450)
        // The asserted numbers fit a linear fraction over an Analyst band from 300 to 700 XP: (450
        // minus 300) over 400 is 0.375, and 700 minus 450 is 250.
        assertEquals("Analyst" to "Expert", rank.current.name to rank.next?.name)
        assertEquals(0.375f, rank.progressFraction, 0.0001f)
        assertEquals(250, rank.xpToNext)
        // 5000 XP is in the top rank, which has no next one.
        assertNull(StudyRepository.getRankProgress(5000).next)
    }
}
