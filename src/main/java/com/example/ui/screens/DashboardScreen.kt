/*
 * Shows the student's dashboard as one lazily built scrolling column: a notice, a rank card with
 * XP, progress bar, streak and three counters, an editable profile form, the badge list and the
 * recent quiz results. All shown data comes in through prefs and recentResults, and the screen
 * writes nothing itself. Profile edits stay in local Compose state until the Save button hands
 * them to onSaveProfile. The streak help dialog is driven by a local flag and composed outside the
 * list. DashMiniStat, BadgeContent and QuizResultDetails draw the small repeated pieces.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.QuizResultEntity
import com.example.data.local.UserPrefsState
import com.example.data.model.BadgeDef
import com.example.data.repository.StudyRepository
import com.example.ui.components.BadgePill
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.StringProvider
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import com.example.ui.theme.UnecPalette
import java.time.LocalDate

/**
 * Renders from caller-supplied prefs and results, and leaves it to the caller what onSaveProfile
 * does with name, faculty, major and year, where year is 0 when no chip is chosen. Only the
 * unsaved form values and the dialog flag are held here.
 */
@Composable
fun DashboardScreen(
    prefs: UserPrefsState,
    recentResults: List<QuizResultEntity>,
    onSaveProfile: (String, String, String, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalUnecPalette.current
    // strings and ctx are captured here because the Save click handler runs outside composition
    // and cannot read LocalStrings.current or LocalContext.current itself.
    val strings = LocalStrings.current
    val ctx = LocalContext.current
    // Each field is keyed on its own saved value, so when that pref changes the field re-seeds
    // from it and drops any unsaved typing there, while the other fields keep theirs. Plain
    // remember is used, so unsaved edits are also lost if the activity is recreated.
    var name by remember(prefs.profileName) { mutableStateOf(prefs.profileName) }
    var faculty by remember(prefs.profileFaculty) { mutableStateOf(prefs.profileFaculty) }
    var major by remember(prefs.profileMajor) { mutableStateOf(prefs.profileMajor) }
    // 0 stands for no year, since the chips below only offer 1 to 4 and none of them matches 0.
    var year by remember(prefs.profileYear) { mutableIntStateOf(prefs.profileYear) }
    var showStreakTip by remember { mutableStateOf(false) }
    // Recomputed only when xp changes; the rank name, next rank, bar fraction and XP still needed
    // all come from this one object.
    val progress = remember(prefs.xp) { StudyRepository.getRankProgress(prefs.xp) }
    // LocalDate.toString gives the ISO year-month-day form, and streakOk is plain string equality,
    // so it holds only if lastActiveDate was stored in exactly that form. Both are evaluated on
    // each recomposition, not remembered.
    val today = LocalDate.now().toString()
    val streakOk = prefs.lastActiveDate == today

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // widthIn comes before fillMaxSize, so on wide screens the list is capped at 820dp and the
        // Box centres it.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 820.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                Text(
                    text = s("dashboardLocalNotice"),
                    color = palette.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Rank card: current rank and XP, progress to the next rank, streak status and three
            // activity counters.
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = palette.surface,
                    border = BorderStroke(1.dp, palette.border),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column {
                                Text(s("dashLevel"), color = palette.textMuted, style = MaterialTheme.typography.labelMedium)
                                Text(
                                    progress.current.name,
                                    color = palette.accent2,
                                    style = MaterialTheme.typography.headlineSmall,
                                    fontWeight = FontWeight.ExtraBold,
                                )
                            }
                            // XP total in a pill drawn with fcDash and the same colour at 14%
                            // alpha.
                            BadgePill(
                                "${prefs.xp} ${s("dashXp")}",
                                palette.fcDash,
                                palette.fcDash.copy(alpha = 0.14f),
                            )
                        }
                        // The lambda form lets the indicator read the fraction when it draws
                        // rather than when this card recomposes.
                        LinearProgressIndicator(
                            progress = { progress.progressFraction },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // When progress.next is null there is no higher rank, and the max-rank
                        // line replaces the one that names the next rank. Otherwise xpToNext and
                        // the next rank's name go to s as the named values "xp" and "rank".
                        val rankLine = progress.next?.let { n ->
                            s("dashRankNext", "xp" to progress.xpToNext, "rank" to n.name)
                        } ?: s("dashRankMax")
                        Text(rankLine, color = palette.textMuted, style = MaterialTheme.typography.labelSmall)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The flame takes the warning colour when the student was active
                                // today and is muted otherwise. A null contentDescription marks it
                                // decorative, so the streak text beside it carries the meaning for
                                // screen readers.
                                Icon(
                                    Icons.Rounded.LocalFireDepartment,
                                    contentDescription = null,
                                    tint = if (streakOk) palette.warning else palette.textMuted,
                                )
                                Spacer(Modifier.width(6.dp))
                                Column {
                                    // prefs.streak is shown as stored; this screen does not check
                                    // whether the streak has lapsed.
                                    Text(
                                        "${prefs.streak} ${s("dashDayUnit")} ${s("dashStreak")}",
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.titleSmall,
                                    )
                                    // The status line's colours run opposite to the icon's:
                                    // success when active today, warning when not.
                                    Text(
                                        if (streakOk) s("dashStreakOk") else s("dashStreakWarn"),
                                        color = if (streakOk) palette.success else palette.warning,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                            // Only raises the flag; the dialog itself is composed after the Box,
                            // outside the list.
                            IconButton(onClick = { showStreakTip = true }) {
                                Text("?")
                            }
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                        ) {
                            DashMiniStat(prefs.solvedTests.toString(), s("dashSolved"))
                            // "PDF" and "Pomodoro" are literal labels rather than keys passed to
                            // s, so they read the same in every UI language.
                            DashMiniStat(prefs.pdfsOpened.toString(), "PDF")
                            DashMiniStat(prefs.pomodoroTotalCompleted.toString(), "Pomodoro")
                        }
                    }
                }
            }
            // Profile form, seeded from the keyed local state above and saved only on the button
            // below.
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = palette.surface,
                    border = BorderStroke(1.dp, palette.border),
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(s("dashProfile"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        // The testTag values are how UI tests find these nodes, so renaming them
                        // breaks any test that looks them up.
                        OutlinedTextField(
                            value = name,
                            onValueChange = { name = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .testTag("profile_name_input"),
                            label = { Text(s("dashNameLabel")) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                        )
                        OutlinedTextField(
                            value = faculty,
                            onValueChange = { faculty = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(s("dashFacultyLabel")) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                        )
                        OutlinedTextField(
                            value = major,
                            onValueChange = { major = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(s("dashMajorLabel")) },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                        )
                        Text(s("dashYearLabel"), color = palette.textMuted, style = MaterialTheme.typography.labelMedium)
                        // horizontalScroll lets the chips scroll sideways instead of being clipped
                        // on narrow widths.
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Only years 1 to 4 can be picked, and at most one at a time, since
                            // selection is the single int year.
                            for (y in 1..4) {
                                FilterChip(
                                    selected = year == y,
                                    // Tapping the selected year clears it
                                    onClick = { year = if (year == y) 0 else y },
                                    label = { Text(s("yearShort", "y" to y)) },
                                )
                            }
                        }
                        // Passes the current field values to the caller, then shows a short toast
                        // whose text is the Save button's own label. The form is not cleared, and
                        // blank fields are passed on unchecked.
                        Button(
                            onClick = {
                                onSaveProfile(name, faculty, major, year)
                                Toast.makeText(ctx, strings.get("btnSave"), Toast.LENGTH_SHORT).show()
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp)
                                .testTag("profile_save_btn"),
                            shape = RoundedCornerShape(12.dp),
                        ) {
                            Text(s("btnSave"))
                        }
                    }
                }
            }
            item {
                Text(s("dashBadges"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            // Badges are laid out two per row
            // chunked(2) leaves a single badge in the last row when the count is odd (5 badges
            // give rows of 2, 2, 1); BadgeRowItem keeps that lone badge at half width.
            val badgeRows = StudyRepository.BADGES.chunked(2)
            // One lazy item per row of up to two badges; the row's content comes from
            // BadgeRowItem, given the row list, prefs, palette and strings, and called with the
            // item scope and row index.
            items(count = badgeRows.size, contentType = BadgeRowContentType(NoContentType, badgeRows)) {
                BadgeRowItem(badgeRows, prefs, palette, strings)(this, it)
            }
            item {
                Text(s("dashRecentResults"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            // With no results a single placeholder line is shown instead of leaving the section
            // empty.
            if (recentResults.isEmpty()) {
                item {
                    Text(s("dashNoTests"), color = palette.textMuted, style = MaterialTheme.typography.bodySmall)
                }
            } else {
                // Each result is keyed through its id, so an item's state follows its result when
                // the list changes. The ids must be unique across the list, because LazyColumn
                // rejects duplicate keys.
                items(
                    count = recentResults.size,
                    key = QuizResultItemKey({ (it as QuizResultEntity).id }, recentResults),
                    contentType = QuizResultContentType(NullContentType, recentResults),
                ) { QuizResultItem(recentResults, palette)(this, it) }
            }
        }
    }

    // Both a tap outside and the OK button clear the same flag. The flag uses plain remember, so
    // an open dialog does not survive activity recreation.
    if (showStreakTip) {
        AlertDialog(
            onDismissRequest = { showStreakTip = false },
            confirmButton = {
                TextButton(onClick = { showStreakTip = false }) { Text("OK") }
            },
            title = { Text(s("dashStreakHow")) },
            text = { Text(s("streakHowBody")) },
        )
    }
}

/**
 * Shows a bold value over a smaller muted label, both centred. The value arrives already formatted
 * as a string, so callers do their own number formatting.
 */
@Composable
private fun DashMiniStat(value: String, label: String) {
    val palette = LocalUnecPalette.current
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, fontWeight = FontWeight.Bold, color = palette.textPrimary, style = MaterialTheme.typography.titleMedium)
        Text(label, color = palette.textMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/** Name and description of one badge in the UI language; the name is muted until unlocked. */
@Composable
internal fun BadgeContent(unlocked: Boolean, pal: UnecPalette, strings: StringProvider, b: BadgeDef) {
    // Any lang other than "en" falls back to nameAz and descAz, so a further UI language would
    // still get those texts here.
    val en = strings.lang == "en"
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Colour alone marks lock state; the name and description are both shown whether the badge
        // is unlocked or not.
        Text(
            text = if (en) b.nameEn else b.nameAz,
            color = if (unlocked) pal.accent2 else pal.textMuted,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(if (en) b.descEn else b.descAz, color = pal.textMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/** One quiz result: subject, correct / wrong / skipped counts, and the percentage. */
@Composable
internal fun QuizResultDetails(r: QuizResultEntity, pal: UnecPalette) {
    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives this column all the width the percentage leaves, so a long subject
        // wraps to at most two lines instead of pushing the percentage off the row.
        Column(Modifier.weight(1f)) {
            Text(r.subjectName, fontWeight = FontWeight.SemiBold, color = pal.textPrimary, maxLines = 2)
            // Counts and their localized labels are joined with middle dots, e.g. 7 correct, 2
            // wrong and 1 skipped render as "7 <correct> · 2 <wrong> · 1 <skipped>".
            Text(
                "${r.correctCount} ${s("testStatCorrect")} · ${r.wrongCount} ${s("testStatWrong")} · " +
                    "${r.skippedCount} ${s("testStatSkipped")}",
                color = pal.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // percentage is printed as stored with a % sign appended; no rounding or range check
        // happens here.
        Text("${r.percentage}%", fontWeight = FontWeight.ExtraBold, color = pal.accent2)
    }
}
