package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.strings.s

/**
 * These lambdas capture no state, so each val is one shared instance reused on every access.
 */
internal object `ComposableSingletons$TimerScreenKt` {
    internal val `lambda$-123632758`: @Composable RowScope.() -> Unit = {
        Text(s("timerNotifBtn"), fontWeight = FontWeight.Bold)
    }
    internal val `lambda$-1226858803`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Refresh, s("timerReset"))
    }
    internal val `lambda$1456982326`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.SkipNext, s("timerSkip"))
    }
    /**
     * Typed without a RowScope receiver, so it fits plain composable slots.
     */
    internal val `lambda$277040216`: @Composable () -> Unit = {
        Text(s("examNamePlaceholder"))
    }
    /**
     * No content description, because the label beside it names the action; the 4.dp spacer
     * separates icon and label.
     */
    internal val `lambda$-706679523`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, null)
        Spacer(Modifier.width(4.dp))
        Text(s("examAddBtn"))
    }
    internal val `lambda$-1013398427`: @Composable RowScope.() -> Unit = {
        Text(s("btnSave"))
    }
    internal val `lambda$1358318439`: @Composable RowScope.() -> Unit = {
        Text(s("btnCancel"))
    }
}
