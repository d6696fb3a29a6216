/*
 * Holds one row-scoped content lambda, built once on this object, for a button showing the
 * practiceOpenWebsite text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.ui.strings.s

internal object WebsitePracticeSlots {
    internal val openWebsiteButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("practiceOpenWebsite"))
    }
}
