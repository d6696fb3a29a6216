/*
 * Ready-made composable content for the timer screen's buttons and exam-name field, each showing
 * text from s with a fixed key. As vals on an object, each lambda is built once and reused at
 * every call site. RowScope receivers fit slots such as Material3 Button content. The placeholder
 * has no receiver, which fits a text field placeholder slot.
 */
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

internal object TimerScreenSlots {
    internal val allowNotificationsButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("timerNotifBtn"), fontWeight = FontWeight.Bold)
    }
    /**
     * Icon-only content, so the s text passed as content description is the only label screen
     * readers get.
     */
    internal val resetButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Refresh, s("timerReset"))
    }
    internal val skipButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.SkipNext, s("timerSkip"))
    }
    internal val examNamePlaceholder: @Composable () -> Unit = {
        Text(s("examNamePlaceholder"))
    }
    /**
     * A null description marks the icon as decorative, so the following Text carries the label,
     * and the 4 dp spacer separates them.
     */
    internal val addExamButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Add, null)
        Spacer(Modifier.width(4.dp))
        Text(s("examAddBtn"))
    }
    internal val saveButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("btnSave"))
    }
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("btnCancel"))
    }
}
