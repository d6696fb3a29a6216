package com.example.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.example.data.local.ExamCountdownEntity
import com.example.data.local.UserPrefsState
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import com.example.ui.viewmodel.PomodoroMode
import com.example.ui.viewmodel.TimerViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

private val modeKeys = mapOf(
    PomodoroMode.FOCUS to "timerFocus",
    PomodoroMode.SHORT_BREAK to "timerShortBreak",
    PomodoroMode.LONG_BREAK to "timerLongBreak",
)

/**
 * Pomodoro timer (modes, ring, start-pause, reset, skip, today's sessions, the notification
 * permission banner) and the exam countdowns with their add dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimerScreen(
    model: TimerViewModel,
    userPrefs: UserPrefsState,
    examCountdowns: List<ExamCountdownEntity>,
    onAddExam: (String, String) -> Unit,
    onDeleteExam: (Long) -> Unit,
) {
    val pal = LocalUnecPalette.current
    val strings = LocalStrings.current
    val context = LocalContext.current
    val state by model.state.collectAsState()
    val modeColor = when (state.mode) {
        PomodoroMode.FOCUS -> pal.fcTimer
        PomodoroMode.SHORT_BREAK -> pal.success
        PomodoroMode.LONG_BREAK -> pal.cyan
    }
    // Before Android 13 notifications need no runtime permission.
    fun notifGranted() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    var granted by remember { mutableStateOf(notifGranted()) }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    // The stored counters belong to the day they were written; another day shows zero.
    val countsAreToday = userPrefs.pomodoroTodayDate == LocalDate.now().toString()
    var adding by rememberSaveable { mutableStateOf(false) }
    val examItem = TimerScreenExamItem(examCountdowns, pal, onDeleteExam, strings)

    DirectoryList {
        if (!granted) item {
            PanelCard(Modifier.testTag("timer_notif_banner")) {
                Text(s("timerNotifBanner"), color = pal.textPrimary, style = MaterialTheme.typography.bodySmall)
                Button(
                    onClick = { permission.launch(Manifest.permission.POST_NOTIFICATIONS) },
                    content = TimerScreenSlots.allowNotificationsButtonContent,
                )
            }
        }
        item {
            PanelCard {
                Text(s("timerPomodoroTitle"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = pal.textPrimary)
                SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                    PomodoroMode.entries.forEachIndexed { i, mode ->
                        SegmentedButton(
                            selected = state.mode == mode,
                            onClick = { model.setMode(mode) },
                            shape = SegmentedButtonDefaults.itemShape(i, PomodoroMode.entries.size),
                            modifier = Modifier.testTag("timer_mode_${mode.name}"),
                            label = { Text(s(modeKeys.getValue(mode)), maxLines = 1) },
                        )
                    }
                }
                Box(Modifier.size(220.dp).align(Alignment.CenterHorizontally), contentAlignment = Alignment.Center) {
                    Canvas(Modifier.fillMaxSize().padding(8.dp)) {
                        val stroke = Stroke(12.dp.toPx(), cap = StrokeCap.Round)
                        drawArc(pal.surfaceInner, -90f, 360f, false, style = stroke)
                        drawArc(modeColor, -90f, 360f * state.progress, false, style = stroke)
                    }
                    // Whole seconds, rounded up, so 0:00 shows only when the interval is over.
                    val seconds = (state.remainingMillis + 999) / 1000
                    Text(
                        "%02d:%02d".format(seconds / 60, seconds % 60),
                        Modifier.testTag("timer_clock"),
                        style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Bold, color = pal.textPrimary,
                    )
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
                    OutlinedButton({ model.reset() }, Modifier.testTag("timer_reset"), content = TimerScreenSlots.resetButtonContent)
                    Button({ model.toggleStartPause() }, Modifier.testTag("timer_start_pause")) {
                        Icon(if (state.isRunning) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, null)
                        Text(s(if (state.isRunning) "timerPause" else "timerStart"), fontWeight = FontWeight.Bold)
                    }
                    OutlinedButton({ model.skipToNext() }, Modifier.testTag("timer_skip"), content = TimerScreenSlots.skipButtonContent)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    listOf(
                        (if (countsAreToday) userPrefs.pomodoroTodaySessions else 0) to "timerSession",
                        (if (countsAreToday) userPrefs.pomodoroTodayMinutes else 0) to "timerMinsToday",
                    ).forEach { (value, key) ->
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("$value", Modifier.testTag("timer_stat_$key"), fontWeight = FontWeight.ExtraBold, color = modeColor, style = MaterialTheme.typography.titleLarge)
                            Text(s(key), color = pal.textMuted, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(s("timerExamCountdown"), Modifier.weight(1f), fontWeight = FontWeight.Bold, color = pal.textPrimary)
                Button({ adding = true }, Modifier.testTag("exam_add"), content = TimerScreenSlots.addExamButtonContent)
            }
        }
        if (examCountdowns.isEmpty()) item { Text(s("examEmptyText"), color = pal.textMuted, style = MaterialTheme.typography.bodySmall) }
        items(
            examCountdowns.size,
            key = TimerScreenItemKey({ (it as ExamCountdownEntity).id }, examCountdowns),
            contentType = TimerScreenItemContentType(items = examCountdowns),
        ) { with(examItem) { ExamItem(it) } }
    }

    if (adding) {
        var name by rememberSaveable { mutableStateOf("") }
        val todayUtc = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        val date = rememberDatePickerState(initialSelectedDateMillis = todayUtc)
        DatePickerDialog(
            onDismissRequest = { adding = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val iso = Instant.ofEpochMilli(date.selectedDateMillis ?: todayUtc).atZone(ZoneOffset.UTC).toLocalDate().toString()
                        onAddExam(name.trim(), iso)
                        adding = false
                    },
                    enabled = name.isNotBlank(),
                    modifier = Modifier.testTag("exam_save"),
                    content = TimerScreenSlots.saveButtonContent,
                )
            },
            dismissButton = { TextButton({ adding = false }, content = TimerScreenSlots.cancelButtonContent) },
        ) {
            OutlinedTextField(
                name, { name = it }, Modifier.fillMaxWidth().padding(16.dp).testTag("exam_name"),
                placeholder = TimerScreenSlots.examNamePlaceholder, singleLine = true,
            )
            DatePicker(date, title = { Text(s("examDateLabel"), Modifier.padding(start = 24.dp)) }, showModeToggle = true)
        }
    }
}
