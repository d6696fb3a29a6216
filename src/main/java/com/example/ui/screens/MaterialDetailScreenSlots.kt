/*
 * Reusable composable slot lambdas for a material detail screen's buttons and report dialog, each
 * showing text looked up by key through s. Button slots have a RowScope receiver so they fit a
 * button's content parameter; the others suit title, label and placeholder slots.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.OpenInNew
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.strings.s

/**
 * The icon's content description is null because the text beside it already names the action.
 */
internal val openInNewButtonContent: (@Composable RowScope.() -> Unit) = {
    Icon(
        Icons.AutoMirrored.Rounded.OpenInNew,
        null,
        Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        s("appOpen"),
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * This slot shows only an icon, so the localized download string serves as its content
 * description.
 */
internal val outlinedButtonDownloadContent: (@Composable RowScope.() -> Unit) = {
    Icon(
        Icons.Rounded.Download,
        s("appDownload")
    )
}

internal val reportTitle: (@Composable () -> Unit) = { Text(s("reportTitle")) }

internal val reportMessageLabel: (@Composable () -> Unit) = { Text(s("reportMessageLabel")) }

internal val reportMessagePlaceholder: (@Composable () -> Unit) = { Text(s("reportMessagePlaceholder")) }

internal val sendButtonContent: (@Composable RowScope.() -> Unit) = { Text(s("btnSend")) }

internal val cancelButtonContent: (@Composable RowScope.() -> Unit) = { Text(s("btnCancel")) }
