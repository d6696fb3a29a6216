/*
 * Holds one immutable snapshot of a user's settings, profile, study progress and Pomodoro counts,
 * with every value in a single data class.
 */
package com.example.data.local

/**
 * Every property has a default, so UserPrefsState() alone builds a full instance; the generated
 * copy changes chosen fields and keeps the rest, and equals compares every field.
 */
data class UserPrefsState(
    val lang: String = "az",
    val themeKey: String = "unec",
    val favoriteKeys: Set<String> = emptySet(),
    val savedCompassIds: Set<String> = emptySet(),
    val selectedMajor: String = "all",
    val selectedMaterialsYear: Int = 1,
    val selectedCurriculumMajor: String = "",
    val profileName: String = "",
    val profileFaculty: String = "",
    val profileMajor: String = "",
    val profileYear: Int = 0,
    val xp: Int = 0,
    val streak: Int = 0,
    val lastActiveDate: String = "",
    val lastLoginDate: String = "",
    val solvedTests: Int = 0,
    val pdfsOpened: Int = 0,
    val notesCount: Int = 0,
    val ratingsCount: Int = 0,
    val pomodoroTotalCompleted: Int = 0,
    val pomodoroTodayDate: String = "",
    val pomodoroTodaySessions: Int = 0,
    val pomodoroTodayMinutes: Int = 0,
    val unlockedBadges: Set<String> = emptySet(),
    val seenTgMaxId: Long = 0L,
)
