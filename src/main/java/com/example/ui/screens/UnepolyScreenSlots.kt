/*
 * Holds one row-scoped content lambda, built once on this object, for a retry button showing the
 * btnRetry text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.ui.strings.s

internal object UnepolyScreenSlots {
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text(s("btnRetry"))
    }
}
