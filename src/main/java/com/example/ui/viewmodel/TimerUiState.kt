package com.example.ui.viewmodel

/** UI state for the Pomodoro timer. */
data class TimerUiState(
    val mode: PomodoroMode = PomodoroMode.FOCUS,
    val remainingMillis: Long = PomodoroMode.FOCUS.minutes * 60 * 1000L,
    val totalMillis: Long = PomodoroMode.FOCUS.minutes * 60 * 1000L,
    val isRunning: Boolean = false,
) {
    /** 0f–1f; 0f = start of interval, 1f = interval complete. */
    val progress: Float
        get() {
            // A zero or negative total would divide by zero, so report no progress.
            if (totalMillis <= 0L) return 0f
            // E.g. 15 of 25 minutes left gives 0.4; clamped if remaining leaves 0..total.
            return (1f - remainingMillis.toFloat() / totalMillis.toFloat()).coerceIn(0f, 1f)
        }
}
