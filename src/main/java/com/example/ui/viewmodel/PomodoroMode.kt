/*
 * Pomodoro modes, each carrying its length in minutes.
 */
package com.example.ui.viewmodel

enum class PomodoroMode(val minutes: Int) {
    FOCUS(25), SHORT_BREAK(5), LONG_BREAK(15)
}
