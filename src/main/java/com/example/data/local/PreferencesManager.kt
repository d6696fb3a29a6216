/*
 * Stores the app's user preferences in one DataStore and exposes them as a single reactive
 * snapshot. Outside of transactions, reads come from `state`, which turns each stored Preferences
 * emission into a UserPrefsState and fills in defaults for absent keys. Writes go through suspend
 * methods, each running one `edit` transaction. The toggle and watermark methods read the current
 * value and write the new one inside the same transaction. RawKeys and editRaw let other code
 * update gamification, stats, pomodoro and badge values that have no dedicated setter here.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// ============================================================
// User Preferences via DataStore (Kotlin-native key-value store)
// ============================================================

/** One preferences file per app; the delegate keeps a single DataStore for it. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "unec_hub_prefs")

/**
 * Keeps no preference values in fields; every read and write goes to the DataStore returned by the
 * Context delegate.
 */
class PreferencesManager(private val context: Context) {

    // -----------------------------------------------------------
    // Reactive state combining all preferences
    // -----------------------------------------------------------

    val state: Flow<UserPrefsState> = context.dataStore.data.map { prefs ->
        UserPrefsState(
            lang = prefs[Keys.LANG] ?: "az",
            themeKey = prefs[Keys.THEME] ?: "unec",
            favoriteKeys = prefs[Keys.FAVORITES] ?: emptySet(),
            savedCompassIds = prefs[Keys.COMPASS_SAVED] ?: emptySet(),
            selectedMajor = prefs[Keys.SELECTED_MAJOR] ?: "all",
            selectedMaterialsYear = prefs[Keys.SELECTED_YEAR] ?: 1,
            selectedCurriculumMajor = prefs[Keys.CURRICULUM_MAJOR] ?: "",
            profileName = prefs[Keys.PROFILE_NAME] ?: "",
            profileFaculty = prefs[Keys.PROFILE_FACULTY] ?: "",
            profileMajor = prefs[Keys.PROFILE_MAJOR] ?: "",
            profileYear = prefs[Keys.PROFILE_YEAR] ?: 0,

            // Gamification
            xp = prefs[Keys.XP] ?: 0,
            streak = prefs[Keys.STREAK] ?: 0,
            lastActiveDate = prefs[Keys.LAST_ACTIVE] ?: "",
            lastLoginDate = prefs[Keys.LAST_LOGIN] ?: "",

            // Stats
            solvedTests = prefs[Keys.SOLVED_TESTS] ?: 0,
            pdfsOpened = prefs[Keys.PDFS_OPENED] ?: 0,
            notesCount = prefs[Keys.NOTES_COUNT] ?: 0,
            ratingsCount = prefs[Keys.RATINGS_COUNT] ?: 0,

            // Pomodoro
            pomodoroTotalCompleted = prefs[Keys.POMO_TOTAL] ?: 0,
            pomodoroTodayDate = prefs[Keys.POMO_DATE] ?: "",
            pomodoroTodaySessions = prefs[Keys.POMO_TODAY_SESSIONS] ?: 0,
            pomodoroTodayMinutes = prefs[Keys.POMO_TODAY_MINS] ?: 0,

            unlockedBadges = prefs[Keys.BADGES] ?: emptySet(),
            seenTgMaxId = prefs[Keys.SEEN_TG_MAX] ?: 0L
        )
    }

    // ---- Language ----

    suspend fun setLang(lang: String) {
        context.dataStore.edit { it[Keys.LANG] = lang }
    }

    // ---- Theme ----

    suspend fun setTheme(key: String) {
        context.dataStore.edit { it[Keys.THEME] = key }
    }

    // ---- Favorites ----

    suspend fun toggleFavorite(favKey: String): Boolean {
        // The flag is assigned inside the edit lambda, which has finished by the time edit
        // returns, so the return value reflects the committed change.
        var added = false
        context.dataStore.edit { prefs ->
            val current = prefs[Keys.FAVORITES] ?: emptySet()
            // Example: with the stored set {"a"}, toggling "a" stores {} and returns false, while
            // toggling "b" stores {"a","b"} and returns true. A missing key counts as an empty
            // set.
            if (current.contains(favKey)) {
                prefs[Keys.FAVORITES] = current - favKey
                added = false
            } else {
                prefs[Keys.FAVORITES] = current + favKey
                added = true
            }
        }
        return added
    }

    // ---- Compass saved articles ----

    suspend fun toggleSavedCompass(articleId: String): Boolean {
        // Uses the same read-and-flip pattern as toggleFavorite, applied to the saved compass
        // article ids.
        var added = false
        context.dataStore.edit { prefs ->
            val current = prefs[Keys.COMPASS_SAVED] ?: emptySet()
            if (current.contains(articleId)) {
                prefs[Keys.COMPASS_SAVED] = current - articleId
                added = false
            } else {
                prefs[Keys.COMPASS_SAVED] = current + articleId
                added = true
            }
        }
        return added
    }

    // ---- Selected major ----

    suspend fun setSelectedMajor(major: String) {
        context.dataStore.edit { it[Keys.SELECTED_MAJOR] = major }
    }

    // ---- Selected materials year ----

    suspend fun setSelectedMaterialsYear(year: Int) {
        // Clamps to 1..4, so 0 is stored as 1 and 7 as 4. The lower bound matches the default of 1
        // that `state` uses when nothing is stored.
        context.dataStore.edit { it[Keys.SELECTED_YEAR] = year.coerceIn(1, 4) }
    }

    // ---- Selected curriculum major ----

    suspend fun setSelectedCurriculumMajor(major: String) {
        context.dataStore.edit { it[Keys.CURRICULUM_MAJOR] = major }
    }

    // ---- Profile ----

    suspend fun updateProfile(
        name: String,
        faculty: String,
        major: String,
        year: Int
    ) {
        // All four profile fields are written in one transaction, so `state` never emits a profile
        // that is only partly updated.
        context.dataStore.edit { prefs ->
            prefs[Keys.PROFILE_NAME] = name.trim()
            prefs[Keys.PROFILE_FACULTY] = faculty.trim()
            prefs[Keys.PROFILE_MAJOR] = major.trim()
            // Unlike the materials year, 0 is allowed here and equals the unset default. For
            // example, -2 becomes 0 and 5 becomes 4.
            prefs[Keys.PROFILE_YEAR] = year.coerceIn(0, 4)
        }
    }

    // ---- Seen Tg id watermark (only ever grows) ----

    suspend fun markSeenTgId(maxId: Long) {
        context.dataStore.edit { prefs ->
            val current = prefs[Keys.SEEN_TG_MAX] ?: 0L
            // The stored value only ever grows. With 100 stored, 90 leaves it unchanged and 120
            // replaces it. A missing key counts as 0, so ids of 0 or less are never written.
            if (maxId > current) {
                prefs[Keys.SEEN_TG_MAX] = maxId
            }
        }
    }

    // ---- Raw access ----

    suspend fun editRaw(block: (MutablePreferences) -> Unit) {
        // The block runs inside a single transaction, so callers can read and update a RawKeys
        // value atomically. No trimming or clamping is applied, unlike the dedicated setters.
        context.dataStore.edit(block)
    }

    // ---- Keys definition ----

    private object Keys {
        /**
         * These strings are the names the values are stored under, so renaming one makes `state`
         * fall back to its default for data saved under the old name.
         */
        val LANG = stringPreferencesKey("lang")
        val THEME = stringPreferencesKey("theme_key")
        val FAVORITES = stringSetPreferencesKey("favorite_keys")
        val COMPASS_SAVED = stringSetPreferencesKey("compass_saved")
        val SELECTED_MAJOR = stringPreferencesKey("selected_major")
        val SELECTED_YEAR = intPreferencesKey("selected_materials_year")
        val CURRICULUM_MAJOR = stringPreferencesKey("curriculum_major")
        val PROFILE_NAME = stringPreferencesKey("profile_name")
        val PROFILE_FACULTY = stringPreferencesKey("profile_faculty")
        val PROFILE_MAJOR = stringPreferencesKey("profile_major")
        val PROFILE_YEAR = intPreferencesKey("profile_year")

        // Gamification keys
        val XP = intPreferencesKey("xp")
        val STREAK = intPreferencesKey("streak")
        val LAST_ACTIVE = stringPreferencesKey("last_active")
        val LAST_LOGIN = stringPreferencesKey("last_login")

        // Stats keys
        val SOLVED_TESTS = intPreferencesKey("solved_tests")
        val PDFS_OPENED = intPreferencesKey("pdfs_opened")
        val NOTES_COUNT = intPreferencesKey("notes_count")
        val RATINGS_COUNT = intPreferencesKey("ratings_count")

        // Pomodoro keys
        val POMO_TOTAL = intPreferencesKey("pomo_total")
        val POMO_DATE = stringPreferencesKey("pomo_date")
        val POMO_TODAY_SESSIONS = intPreferencesKey("pomo_today_sessions")
        val POMO_TODAY_MINS = intPreferencesKey("pomo_today_mins")

        // Badges keys
        val BADGES = stringSetPreferencesKey("unlocked_badges")

        // Seen Tg id watermark
        val SEEN_TG_MAX = longPreferencesKey("seen_tg_max")
    }

    // Re-exports only part of the private Keys. Language, theme, favorites, compass, selection,
    // profile and seen-id keys are left out, so this class changes those only through its own
    // methods.
    object RawKeys {
        /**
         * These are the same key instances as Keys, so anything written through editRaw shows up
         * in the matching `state` field.
         */
        val XP = Keys.XP
        val STREAK = Keys.STREAK
        val LAST_ACTIVE = Keys.LAST_ACTIVE
        val LAST_LOGIN = Keys.LAST_LOGIN
        val SOLVED_TESTS = Keys.SOLVED_TESTS
        val PDFS_OPENED = Keys.PDFS_OPENED
        val NOTES_COUNT = Keys.NOTES_COUNT
        val RATINGS_COUNT = Keys.RATINGS_COUNT
        val POMO_TOTAL = Keys.POMO_TOTAL
        /**
         * POMO_DATE is a string, while the today counters beside it are ints. `state` reports ""
         * and 0 when they are absent.
         */
        val POMO_DATE = Keys.POMO_DATE
        val POMO_TODAY_SESSIONS = Keys.POMO_TODAY_SESSIONS
        val POMO_TODAY_MINS = Keys.POMO_TODAY_MINS
        /**
         * The badge value is a whole string set, so adding one badge through editRaw means reading
         * the current set and writing it back with the badge added, inside the same block.
         */
        val BADGES = Keys.BADGES
    }
}
