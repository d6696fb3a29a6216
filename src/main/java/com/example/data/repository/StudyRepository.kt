/*
 * Keeps study data in the app database and the user's progress counters in preferences, and ties
 * both to one XP, streak and badge system. Most actions insert or update a database row through a
 * DAO first, then open one prefs.editRaw block that bumps a counter, adds XP, possibly advances
 * the daily streak and re-evaluates badges. Inside that block every read sees the values written
 * earlier in the same lambda, so streak updates come before evaluateBadges and the badge set is
 * written back last. The companion object holds the rank ladder and badge catalogue and turns a
 * raw XP total into rank progress.
 */
package com.example.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.local.AppDatabase
import com.example.data.local.CurriculumOverrideEntity
import com.example.data.local.ExamCountdownEntity
import com.example.data.local.GpaSnapshotEntity
import com.example.data.local.GpaSubjectEntity
import com.example.data.local.MaterialRatingEntity
import com.example.data.local.MaterialRequestEntity
import com.example.data.local.PreferencesManager
import com.example.data.local.QuizResultEntity
import com.example.data.local.RequestReplyEntity
import com.example.data.local.SubjectNoteEntity
import com.example.data.local.UserPrefsState
import com.example.data.model.BadgeDef
import com.example.data.model.RankProgress
import com.example.data.model.RankTier
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

/**
 * Needs both the database and the preferences manager; UI layers read through the Flow properties
 * and write only through the suspend methods below.
 */
class StudyRepository(
    private val db: AppDatabase,
    private val prefs: PreferencesManager,
) {
    /**
     * Passes the preferences state flow straight through, so XP, streak and badge changes made in
     * editRaw blocks reach observers through this property.
     */
    val prefsFlow: Flow<UserPrefsState> = prefs.state

    /**
     * Each property holds the Flow the DAO returned when this repository was built; the DAO calls
     * are not repeated per collector.
     */
    val gpaSubjectsFlow: Flow<List<GpaSubjectEntity>> = db.gpaDao().observeSubjects()
    val gpaHistoryFlow: Flow<List<GpaSnapshotEntity>> = db.gpaDao().observeHistory()
    val examCountdownsFlow: Flow<List<ExamCountdownEntity>> = db.examDao().observeExams()
    val recentQuizResultsFlow: Flow<List<QuizResultEntity>> = db.quizResultDao().observeRecentResults()
    val materialRequestsFlow: Flow<List<MaterialRequestEntity>> = db.requestDao().observeRequests()
    val materialRatingsFlow: Flow<List<MaterialRatingEntity>> = db.subjectCommunityDao().observeAllRatings()

    /**
     * Inserts a blank subject (empty name, 3 credits, score 0.0, sortOrder 0) only when the GPA
     * table has no rows, so repeated calls add nothing once a row exists.
     */
    suspend fun ensureInitialGpaRow() {
        if (db.gpaDao().subjectCount() == 0) {
            db.gpaDao().insertSubject(
                GpaSubjectEntity(
                    name = "",
                    credit = 3,
                    score = 0.0,
                    sortOrder = 0,
                ),
            )
        }
    }

    suspend fun recordDailyCheckIn() {
        // LocalDate.toString gives an ISO yyyy-MM-dd string in the system zone, so whole-day
        // comparisons below are plain string equality.
        val today = LocalDate.now().toString()
        prefs.editRaw { p ->
            val lastLogin = p.get(PreferencesManager.RawKeys.LAST_LOGIN) ?: ""
            // The stored set is copied into a mutable one so badges can be added; the result only
            // persists because it is written back at the end of the block.
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            // Added on every call; the set ignores the duplicate after the first time.
            badges.add("first_login")
            // XP for logging in is granted once per calendar day: a second call on the same day
            // finds LAST_LOGIN equal to today and skips the +5. This path does not touch the
            // streak.
            if (lastLogin != today) {
                p[PreferencesManager.RawKeys.LAST_LOGIN] = today
                p[PreferencesManager.RawKeys.XP] = (p.get(PreferencesManager.RawKeys.XP) ?: 0) + 5
            }
            // Runs after the XP bump so XP-based badges see the new total.
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    // Every 7th consecutive active day grants bonus XP.
    private fun updateStreakLocked(p: MutablePreferences, today: String) {
        // A gap of more than one day restarts the streak at 1, and a repeat call on the same day
        // leaves it unchanged. Example: lastActive is yesterday and streak is 6, so streak becomes
        // 7, 7 % 7 == 0 and 30 XP is added; a second call that day sees lastActive == today and
        // grants nothing.
        val yesterday = LocalDate.now().minusDays(1).toString()
        val lastActive = p.get(PreferencesManager.RawKeys.LAST_ACTIVE) ?: ""
        var streak = p.get(PreferencesManager.RawKeys.STREAK) ?: 0
        // When lastActive is empty (never active), it matches neither today nor yesterday, so the
        // streak starts at 1.
        if (lastActive != today) {
            streak = if (lastActive == yesterday) streak + 1 else 1
        }
        p[PreferencesManager.RawKeys.STREAK] = streak
        p[PreferencesManager.RawKeys.LAST_ACTIVE] = today
        // lastActive was read before it was overwritten with today, which limits the bonus to the
        // first activity of the day; days 14, 21 and so on also qualify.
        if (lastActive != today && streak > 0 && streak % 7 == 0) {
            p[PreferencesManager.RawKeys.XP] = (p.get(PreferencesManager.RawKeys.XP) ?: 0) + 30
        }
    }

    /**
     * Only adds ids and never removes one, so a badge stays earned even if a counter later drops.
     * It relies on the caller's MutablePreferences already holding this action's updated counters
     * and on the caller writing the set back. Example: xp 520 adds active_student but not
     * unec_legend.
     */
    private fun evaluateBadges(p: MutablePreferences, badges: MutableSet<String>) {
        val xp = p.get(PreferencesManager.RawKeys.XP) ?: 0
        val streak = p.get(PreferencesManager.RawKeys.STREAK) ?: 0
        val solvedTests = p.get(PreferencesManager.RawKeys.SOLVED_TESTS) ?: 0
        val pdfsOpened = p.get(PreferencesManager.RawKeys.PDFS_OPENED) ?: 0
        val notesCount = p.get(PreferencesManager.RawKeys.NOTES_COUNT) ?: 0
        val ratingsCount = p.get(PreferencesManager.RawKeys.RATINGS_COUNT) ?: 0
        val pomoTotal = p.get(PreferencesManager.RawKeys.POMO_TOTAL) ?: 0

        if (pdfsOpened >= 1) badges.add("first_pdf")
        if (pdfsOpened >= 25) badges.add("pdf_hunter")
        if (notesCount >= 1) badges.add("first_comment")
        if (notesCount >= 10) badges.add("helpful")
        if (ratingsCount >= 1) badges.add("first_rating")
        if (streak >= 3) badges.add("streak_3")
        if (streak >= 7) badges.add("streak_7")
        if (streak >= 30) badges.add("streak_30")
        if (pomoTotal >= 10) badges.add("focus_master")
        if (solvedTests >= 10) badges.add("test_fan")
        if (solvedTests >= 50) badges.add("test_expert")
        if (xp >= 500) badges.add("active_student")
        if (xp >= 2000) badges.add("unec_legend")
    }

    /**
     * These setters forward to PreferencesManager unchanged and have no XP, streak or badge
     * effect.
     */
    suspend fun setLang(lang: String) {
        prefs.setLang(lang)
    }

    suspend fun setTheme(key: String) {
        prefs.setTheme(key)
    }

    /**
     * The returned Boolean comes from PreferencesManager unchanged.
     */
    suspend fun toggleFavorite(favKey: String): Boolean = prefs.toggleFavorite(favKey)

    suspend fun toggleSavedCompass(articleId: String): Boolean = prefs.toggleSavedCompass(articleId)

    suspend fun setSelectedMajor(major: String) {
        prefs.setSelectedMajor(major)
    }

    suspend fun setSelectedMaterialsYear(year: Int) {
        prefs.setSelectedMaterialsYear(year)
    }

    suspend fun setSelectedCurriculumMajor(major: String) {
        prefs.setSelectedCurriculumMajor(major)
    }

    suspend fun updateProfile(name: String, faculty: String, major: String, year: Int) {
        prefs.updateProfile(name, faculty, major, year)
    }

    suspend fun markSeenTgId(maxId: Long) {
        prefs.markSeenTgId(maxId)
    }

    /**
     * One PDF open adds 1 to PDFS_OPENED and 2 XP and counts as activity for the streak. The bonus
     * from updateStreakLocked can add another 30 in the same edit.
     */
    suspend fun onPdfOpened() {
        val today = LocalDate.now().toString()
        prefs.editRaw { p ->
            p[PreferencesManager.RawKeys.PDFS_OPENED] = (p.get(PreferencesManager.RawKeys.PDFS_OPENED) ?: 0) + 1
            p[PreferencesManager.RawKeys.XP] = (p.get(PreferencesManager.RawKeys.XP) ?: 0) + 2
            updateStreakLocked(p, today)
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    /**
     * Records one finished focus session. Today's session and minute counters belong to the date
     * in POMO_DATE, and POMO_TOTAL counts sessions across all days.
     */
    suspend fun recordPomodoroFocusCompleted(minutes: Int = 25) {
        val today = LocalDate.now().toString()
        prefs.editRaw { p ->
            val d = p.get(PreferencesManager.RawKeys.POMO_DATE) ?: ""
            // If the stored date is not today, both daily counters restart from 0 before adding
            // this session, so yesterday's totals are dropped rather than carried over.
            var todaySess = if (d == today) (p.get(PreferencesManager.RawKeys.POMO_TODAY_SESSIONS) ?: 0) else 0
            var todayMins = if (d == today) (p.get(PreferencesManager.RawKeys.POMO_TODAY_MINS) ?: 0) else 0
            p[PreferencesManager.RawKeys.POMO_DATE] = today
            p[PreferencesManager.RawKeys.POMO_TODAY_SESSIONS] = todaySess + 1
            p[PreferencesManager.RawKeys.POMO_TODAY_MINS] = todayMins + minutes
            p[PreferencesManager.RawKeys.POMO_TOTAL] = (p.get(PreferencesManager.RawKeys.POMO_TOTAL) ?: 0) + 1
            // Integer division makes XP 2 per full 5 minutes with a floor of 2: 25 minutes gives
            // 25/5*2 = 10, 12 minutes gives 4, and 3 minutes gives 0, raised to 2.
            p[PreferencesManager.RawKeys.XP] =
                (p.get(PreferencesManager.RawKeys.XP) ?: 0) + (minutes / 5 * 2).coerceAtLeast(2)
            updateStreakLocked(p, today)
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    suspend fun saveQuizResult(
        subjectName: String,
        correct: Int,
        wrong: Int,
        skipped: Int,
        total: Int,
        durationSec: Int,
    ) {
        // A rounded whole-number percentage, with 0 when total is 0 to avoid dividing by zero.
        // Example: 7 of 9 gives 77.78, which rounds to 78. Math.round returns a Long here, hence
        // toInt.
        val percentage = if (total == 0) 0 else Math.round(correct.toDouble() / total * 100.0).toInt()
        db.quizResultDao().insertResult(
            QuizResultEntity(
                subjectName = subjectName,
                score = correct,
                total = total,
                percentage = percentage,
                correctCount = correct,
                wrongCount = wrong,
                skippedCount = skipped,
                durationSec = durationSec,
            ),
        )

        val today = LocalDate.now().toString()
        // Two XP per correct answer, at least 5: 0 or 2 correct earn 5, and 4 correct earn 8.
        val xpEarned = (correct * 2).coerceAtLeast(5)
        prefs.editRaw { p ->
            p[PreferencesManager.RawKeys.SOLVED_TESTS] = (p.get(PreferencesManager.RawKeys.SOLVED_TESTS) ?: 0) + 1
            p[PreferencesManager.RawKeys.XP] = (p.get(PreferencesManager.RawKeys.XP) ?: 0) + xpEarned
            updateStreakLocked(p, today)
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    /**
     * Uses the same blank defaults as ensureInitialGpaRow; the caller chooses sortOrder, and
     * nothing here checks it against existing rows.
     */
    suspend fun addGpaSubject(order: Int) {
        db.gpaDao().insertSubject(
            GpaSubjectEntity(
                name = "",
                credit = 3,
                score = 0.0,
                sortOrder = order,
            ),
        )
    }

    suspend fun updateGpaSubject(subject: GpaSubjectEntity) {
        db.gpaDao().updateSubject(subject)
    }

    suspend fun deleteGpaSubject(id: Long) {
        db.gpaDao().deleteSubject(id)
    }

    /**
     * Saving a snapshot grants no XP of its own but counts as a streak day, so the 7-day bonus can
     * still apply here.
     */
    suspend fun saveGpaSnapshot(gpa: Double, totalCredits: Int, earnedCredits: Int, count: Int) {
        db.gpaDao().insertSnapshot(
            GpaSnapshotEntity(
                gpa = gpa,
                totalCredits = totalCredits,
                earnedCredits = earnedCredits,
                subjectCount = count,
            ),
        )
        val today = LocalDate.now().toString()
        prefs.editRaw { p ->
            updateStreakLocked(p, today)
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    /**
     * Only the subject name is trimmed; the date string is stored exactly as passed.
     */
    suspend fun addExam(subjectName: String, examDateIso: String) {
        db.examDao().insertExam(
            ExamCountdownEntity(
                subjectName = subjectName.trim(),
                examDateIso = examDateIso,
            ),
        )
    }

    suspend fun deleteExam(id: Long) {
        db.examDao().deleteExam(id)
    }

    fun observeCurriculumOverrides(majorKey: String) =
        db.curriculumOverrideDao().observeForMajor(majorKey)

    suspend fun setCurriculumOverride(majorKey: String, subjectKey: String, completed: Boolean) {
        db.curriculumOverrideDao().upsert(
            CurriculumOverrideEntity(majorKey = majorKey, subjectKey = subjectKey, completed = completed),
        )
    }

    /**
     * Fields are trimmed. A blank author becomes the fallback name, while a non-blank author is
     * stored untrimmed. Requests earn no XP.
     */
    suspend fun addRequest(text: String, course: String, subject: String, authorName: String) {
        db.requestDao().insertRequest(
            MaterialRequestEntity(
                text = text.trim(),
                course = course.trim(),
                subject = subject.trim(),
                authorName = if (authorName.isBlank()) "UNEC Student" else authorName,
            ),
        )
    }

    /**
     * Flips the local upvote flag and moves the count by one in the matching direction, clamped at
     * 0. Example: upvotes 0 with the flag already set gives -1, which is stored as 0.
     */
    suspend fun toggleUpvote(req: MaterialRequestEntity) {
        val isUpvoting = !req.isUpvotedByMe
        val delta = if (isUpvoting) 1 else -1
        db.requestDao().updateRequest(
            req.copy(
                isUpvotedByMe = !req.isUpvotedByMe,
                upvotes = (req.upvotes + delta).coerceAtLeast(0),
            ),
        )
    }

    /**
     * "fulfilled" turns back into "open", and any other status, including unexpected values,
     * becomes "fulfilled".
     */
    suspend fun toggleFulfilled(req: MaterialRequestEntity) {
        db.requestDao().updateRequest(
            req.copy(status = if (req.status == "fulfilled") "open" else "fulfilled"),
        )
    }

    suspend fun deleteRequest(id: Long) {
        db.requestDao().deleteRequest(id)
    }

    fun observeRequestReplies(requestId: Long) = db.requestDao().observeReplies(requestId)

    /**
     * A reply increments NOTES_COUNT, the same counter subject notes use, so the helpful badge
     * counts both. Unlike notes, a reply gives no XP and does not touch the streak.
     */
    suspend fun addRequestReply(requestId: Long, authorName: String, text: String) {
        db.requestDao().insertReply(
            RequestReplyEntity(
                requestId = requestId,
                authorName = if (authorName.isBlank()) "UNEC Student" else authorName,
                text = text.trim(),
            ),
        )
        prefs.editRaw { p ->
            p[PreferencesManager.RawKeys.NOTES_COUNT] = (p.get(PreferencesManager.RawKeys.NOTES_COUNT) ?: 0) + 1
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    suspend fun deleteRequestReply(id: Long) {
        db.requestDao().deleteReply(id)
    }

    fun observeSubjectNotes(subjectName: String) = db.subjectCommunityDao().observeNotes(subjectName)

    /**
     * A note gives +1 NOTES_COUNT and 3 XP but, like replies, does not advance the streak.
     */
    suspend fun addSubjectNote(subjectName: String, authorName: String, tagKey: String?, text: String) {
        db.subjectCommunityDao().insertNote(
            SubjectNoteEntity(
                subjectName = subjectName,
                authorName = if (authorName.isBlank()) "UNEC Student" else authorName,
                tagKey = tagKey,
                text = text.trim(),
            ),
        )
        prefs.editRaw { p ->
            p[PreferencesManager.RawKeys.NOTES_COUNT] = (p.get(PreferencesManager.RawKeys.NOTES_COUNT) ?: 0) + 1
            p[PreferencesManager.RawKeys.XP] = (p.get(PreferencesManager.RawKeys.XP) ?: 0) + 3
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    suspend fun deleteSubjectNote(id: Long) {
        db.subjectCommunityDao().deleteNote(id)
    }

    /**
     * Stars are clamped to 1..5, so 0 becomes 1 and 9 becomes 5. RATINGS_COUNT and XP rise on
     * every call, including when the same favKey is rated again.
     */
    suspend fun setMaterialRating(favKey: String, stars: Int) {
        db.subjectCommunityDao().upsertRating(
            MaterialRatingEntity(
                favKey = favKey,
                stars = stars.coerceIn(1, 5),
            ),
        )
        prefs.editRaw { p ->
            p[PreferencesManager.RawKeys.RATINGS_COUNT] = (p.get(PreferencesManager.RawKeys.RATINGS_COUNT) ?: 0) + 1
            p[PreferencesManager.RawKeys.XP] = (p.get(PreferencesManager.RawKeys.XP) ?: 0) + 2
            val badges = (p.get(PreferencesManager.RawKeys.BADGES) ?: emptySet()).toMutableSet()
            evaluateBadges(p, badges)
            p[PreferencesManager.RawKeys.BADGES] = badges
        }
    }

    companion object {
        /**
         * Must stay sorted by ascending minXp, because getRankProgress stops at the first tier it
         * cannot reach. The first tier's 0 threshold makes it the default rank.
         */
        val RANKS = listOf(
            RankTier("Freshman", 0),
            RankTier("Scholar", 100),
            RankTier("Analyst", 300),
            RankTier("Expert", 700),
            RankTier("Master", 1500),
            RankTier("Professor", 3000),
        )

        /**
         * Each entry holds an id followed by two titles and two descriptions. The ids must match
         * the strings added in evaluateBadges and recordDailyCheckIn, or an earned badge finds no
         * definition.
         */
        val BADGES = listOf(
            BadgeDef("first_login", "İlk Addım", "First Step", "Tətbiqə ilk giriş", "Joined UNEC Hub"),
            BadgeDef("first_comment", "İlk Şərh", "First Comment", "İlk fənn şərhini yazdın", "Wrote your first note"),
            BadgeDef("first_rating", "İlk Reytinq", "First Rating", "İlk materialı qiymətləndirdin", "Rated a material"),
            BadgeDef("first_pdf", "Oxumağa Başladı", "Started Reading", "İlk PDF materialını açdın", "Opened your first PDF"),
            BadgeDef("streak_3", "3 Günlük Streak", "3-Day Streak", "Ardıcıl 3 gün aktiv oldun", "Active 3 days in a row"),
            BadgeDef("streak_7", "7 Günlük Streak", "7-Day Streak", "Ardıcıl 7 gün aktiv oldun", "Active 7 days in a row"),
            BadgeDef("streak_30", "30 Günlük Streak", "30-Day Streak", "Ardıcıl 30 gün aktiv oldun", "Active 30 days in a row"),
            BadgeDef("focus_master", "Fokus Ustası", "Focus Master", "10 Pomodoro fokus sessiyası tamamladın", "Completed 10 Pomodoro focus sessions"),
            BadgeDef("test_fan", "Test Həvəskarı", "Test Enthusiast", "10 test tamamladın", "Completed 10 tests"),
            BadgeDef("test_expert", "Test Eksperti", "Test Expert", "50 test tamamladın", "Completed 50 tests"),
            BadgeDef("pdf_hunter", "Material Ovçusu", "Material Hunter", "25 material açdın", "Opened 25 materials"),
            BadgeDef("helpful", "Köməksevər", "Helpful", "10 şərh və ya cavab yazdın", "Posted 10 notes or replies"),
            BadgeDef("active_student", "Aktiv Tələbə", "Active Student", "500 XP topladın", "Earned 500 XP"),
            BadgeDef("unec_legend", "UNEC Əfsanəsi", "UNEC Legend", "2000 XP topladın", "Earned 2000 XP"),
        )

        /**
         * Walks the ladder, keeping the last tier whose minXp is at or below xp. Example: 450 XP
         * passes Analyst (300) and stops at Expert (700), so progress is (450-300)/(700-300) =
         * 0.375 with 250 XP to go. At 3000 XP or more, next is null, the fraction is 1 and
         * xpToNext is 0.
         */
        fun getRankProgress(xp: Int): RankProgress {
            var currentRank = RANKS.first()
            for (r in RANKS) {
                if (xp >= r.minXp) {
                    currentRank = r
                } else {
                    break
                }
            }

            val currentIndex = RANKS.indexOf(currentRank)
            val nextRank = RANKS.getOrNull(currentIndex + 1)

            // Clamped to 0..1, so negative XP, which stays on the first tier, shows as 0 rather
            // than a negative bar.
            val progressFraction = if (nextRank != null) {
                val span = (nextRank.minXp - currentRank.minXp).toFloat()
                val value = (xp - currentRank.minXp).toFloat()
                (value / span).coerceIn(0f, 1f)
            } else {
                1f
            }

            val xpLeft = if (nextRank != null) (nextRank.minXp - xp).coerceAtLeast(0) else 0

            return RankProgress(
                current = currentRank,
                next = nextRank,
                progressFraction = progressFraction,
                xpToNext = xpLeft,
            )
        }
    }
}
