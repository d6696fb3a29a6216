/*
 * Drives `TimerViewModel` on Robolectric's paused main looper, so `idleFor` advances timer ticks
 * and the instrumented clock together. The test walks the timer through start, pause, reset and
 * mode skipping, then lets a full focus period run out and checks the completion counter and the
 * notification.
 */
package com.example.ui.viewmodel

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Instrumenting the view models puts their System.currentTimeMillis() on Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.example.ui.viewmodel"])
class TimerViewModelTest {
    @Test
    fun startPauseResetSkipAndFinishedFocus() {
        val app: Application = ApplicationProvider.getApplicationContext()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val study = freshStudyRepository(app)
        val vm = TimerViewModel(app, study)
        val looper = shadowOf(Looper.getMainLooper())
        val minute = 60_000L

        // Focus starts at 25 minutes, so 10 running minutes leave 15.
        vm.toggleStartPause()
        looper.idleFor(Duration.ofMinutes(10))
        assertEquals(15 * minute, vm.state.value.remainingMillis)
        vm.toggleStartPause()
        // While paused, another 10 minutes of looper time leave the remaining time at 15.
        looper.idleFor(Duration.ofMinutes(10))
        assertFalse(vm.state.value.isRunning)
        assertEquals(15 * minute, vm.state.value.remainingMillis)
        // Reset restores the full length of the current focus mode, 25 minutes.
        vm.reset()
        assertEquals(25 * minute, vm.state.value.remainingMillis)

        // Skipping from focus moves to a 5-minute short break, and skipping again returns to
        // focus.
        vm.skipToNext()
        assertEquals(PomodoroMode.SHORT_BREAK to 5 * minute, vm.state.value.mode to vm.state.value.remainingMillis)
        vm.skipToNext()
        assertEquals(PomodoroMode.FOCUS, vm.state.value.mode)
        vm.setMode(PomodoroMode.LONG_BREAK)
        // Skipping from a long break also returns to focus.
        vm.skipToNext()
        assertEquals(PomodoroMode.FOCUS, vm.state.value.mode)

        vm.toggleStartPause()
        // A full focus period elapses, and the switch to the short break plus the saved counter
        // land asynchronously, hence the wait that follows.
        looper.idleFor(Duration.ofMinutes(25))
        idleUntil { vm.state.value.mode == PomodoroMode.SHORT_BREAK }
        assertEquals(1, runBlocking { study.prefsFlow.first() }.pomodoroTotalCompleted)
        // Exactly one notification is expected after one finished focus period.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        // Cancelling the scope stops any timer work from outliving the test.
        vm.viewModelScope.cancel()
    }
}
