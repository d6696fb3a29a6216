/*
 * Runs a countdown for focus and break intervals and exposes it as a StateFlow of TimerUiState.
 * Starting fixes a wall-clock end time, and a coroutine recomputes the remaining time from that
 * end time every 250 ms. When the time reaches zero, a finished focus interval is recorded in the
 * repository, a notification is posted, and the timer switches to the next mode, stopped. Every
 * action that replaces or stops the countdown cancels tickJob first.
 */
package com.example.ui.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.R
import com.example.data.repository.StudyRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TimerViewModel(
    application: Application,
    private val studyRepo: StudyRepository
) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(TimerUiState())
    val state: StateFlow<TimerUiState> = _state.asStateFlow()

    private var tickJob: Job? = null
    /**
     * End of the running interval in wall-clock milliseconds, set anew on each start and read only
     * while running.
     */
    private var endAtMillis: Long = 0L

    /**
     * Replaces the whole state with a stopped, full-length interval; for example, 25 minutes gives
     * 1_500_000 ms.
     */
    fun setMode(mode: PomodoroMode) {
        tickJob?.cancel()
        val total = mode.minutes * 60_000L
        _state.value = TimerUiState(
            mode = mode,
            totalMillis = total,
            remainingMillis = total,
            isRunning = false
        )
    }

    fun toggleStartPause() {
        val current = _state.value
        if (current.isRunning) {
            tickJob?.cancel()
            // Clamped at zero, so a pause that comes late never stores a negative value.
            val rem = (endAtMillis - System.currentTimeMillis()).coerceAtLeast(0L)
            _state.value = current.copy(remainingMillis = rem, isRunning = false)
        } else {
            // A finished interval restarts at full length instead of at zero, which would complete
            // at once. With 90_000 ms left, the end time is set 90 s from now.
            val rem = if (current.remainingMillis <= 0L) current.totalMillis else current.remainingMillis
            endAtMillis = System.currentTimeMillis() + rem
            _state.value = current.copy(remainingMillis = rem, isRunning = true)
            // The state is marked running first because the loop exits as soon as isRunning is
            // false.
            startTicking()
        }
    }

    fun reset() {
        tickJob?.cancel()
        val total = _state.value.mode.minutes * 60_000L
        _state.value = _state.value.copy(
            totalMillis = total,
            remainingMillis = total,
            isRunning = false
        )
    }

    fun skipToNext() {
        // LONG_BREAK is never chosen here, and every break leads back to FOCUS.
        val nextMode = when (_state.value.mode) {
            PomodoroMode.FOCUS -> PomodoroMode.SHORT_BREAK
            PomodoroMode.SHORT_BREAK -> PomodoroMode.FOCUS
            PomodoroMode.LONG_BREAK -> PomodoroMode.FOCUS
        }
        setMode(nextMode)
    }

    private fun startTicking() {
        tickJob?.cancel()
        tickJob = viewModelScope.launch {
            while (_state.value.isRunning) {
                // The value is derived from the end time, not from counting ticks, so late ticks
                // cause no drift.
                val remaining = (endAtMillis - System.currentTimeMillis()).coerceAtLeast(0L)
                _state.value = _state.value.copy(remainingMillis = remaining)
                if (remaining <= 0L) {
                    onIntervalCompleted()
                    break
                }
                delay(250)
            }
        }
    }

    private suspend fun onIntervalCompleted() {
        val completedMode = _state.value.mode
        _state.value = _state.value.copy(remainingMillis = 0L, isRunning = false)

        // Only focus intervals are recorded, using the mode's minutes.
        if (completedMode == PomodoroMode.FOCUS) {
            studyRepo.recordPomodoroFocusCompleted(completedMode.minutes)
        }
        postCompletionNotification(completedMode)

        // Move on to the next mode: focus is followed by a short break, any break by focus.
        val nextMode = when (completedMode) {
            PomodoroMode.FOCUS -> PomodoroMode.SHORT_BREAK
            else -> PomodoroMode.FOCUS
        }
        setMode(nextMode)
    }

    @SuppressLint("MissingPermission")
    private fun postCompletionNotification(mode: PomodoroMode) {
        val context = getApplication<Application>()
        // From Android 13, POST_NOTIFICATIONS must be granted at runtime. Without it the notice is
        // skipped, so the lint warning is suppressed on this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) return
        }

        val appName = context.getString(R.string.app_name)
        val endingText = if (mode == PomodoroMode.FOCUS) {
            "25 min Focus complete! Time for a break."
        } else {
            "Break finished! Ready for the next focus session."
        }

        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val notification = NotificationCompat.Builder(context, "timer_alerts")
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(appName)
            .setContentText(endingText)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // Because the id is fixed, each completion notice replaces the previous one.
        manager.notify(1001, notification)
    }

    /**
     * Stops the loop so it no longer updates the state after the ViewModel is destroyed.
     */
    override fun onCleared() {
        tickJob?.cancel()
        super.onCleared()
    }
}
