/*
 * Supplies button and dialog contents as composable lambdas. Each is held as a val in a singleton,
 * so every recomposition passes the same lambda instance. Labels come from s, called inside each
 * lambda body, so they are read when the slot composes, not when the object initializes. Button
 * contents take a RowScope receiver; dialog pieces take none.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.strings.s

// Cached button and dialog contents used by TestsScreen.
object TestsScreenSlots {

    /**
     * The icon has no content description because the label beside it names the action, and
     * maxLines = 1 keeps a long label from wrapping.
     */
    internal val loadBankButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.CloudDownload, contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(s("testLoadPdfBtn"), maxLines = 1)
    }

    /**
     * Unlike the load button, this icon carries its own description, and the visible label is a
     * fixed "PDF" that does not go through s.
     */
    internal val importPdfButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.UploadFile,
            s("testImportPdf"),
            Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("PDF")
    }

    /**
     * No size modifier is set here, so this icon keeps its default size rather than the 18.dp used
     * by the load and import buttons.
     */
    internal val startButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.PlayArrow, null)
        Spacer(Modifier.width(6.dp))
        Text(s("testStartBtn"), fontWeight = FontWeight.Bold)
    }

    internal val previousButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("testPrevBtn"))
    }

    internal val nextButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("testNextBtn"))
    }

    /**
     * Same label as finishButtonContent; only the bold weight differs.
     */
    internal val boldFinishButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("testFinishBtn"), fontWeight = FontWeight.Bold)
    }

    internal val finishButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("testFinishBtn"))
    }

    /**
     * Has no RowScope receiver, since dialog title and text slots take a plain composable.
     */
    internal val finishDialogTitle: @Composable () -> Unit = {
        Text(s("testFinishBtn"))
    }


    internal val finishDialogText: @Composable () -> Unit = {
        Text(s("quizFinishConfirm"))
    }

    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("btnCancel"))
    }

    internal val restartButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Refresh, null)
        Spacer(Modifier.width(6.dp))
        Text(s("testRestartBtn"), fontWeight = FontWeight.Bold)
    }
}
