/*
 * Draws a card with a bold title, a muted description and an outlined button that passes a fixed
 * practice-page address to IntentHelpers.openUrl.
 */
package com.example.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

/** The Tests screen's card that opens the website's own practice page in the browser. */
@Composable
internal fun WebsitePracticeCard() {
    // Both texts take their colours from the app palette; only the description also takes a
    // MaterialTheme type style.
    val pal = LocalUnecPalette.current
    val context = LocalContext.current
    PanelCard {
        Text(s("practiceWebTitle"), fontWeight = FontWeight.Bold, color = pal.textPrimary)
        Text(s("practiceWebDescription"), style = MaterialTheme.typography.bodySmall, color = pal.textMuted)
        // The test tag lets UI tests find and click this button.
        OutlinedButton(
            onClick = { IntentHelpers.openUrl(context, "https://campus-portal.example/#/practice") },
            modifier = Modifier.testTag("practice_open_website"),
            content = WebsitePracticeSlots.openWebsiteButtonContent,
        )
    }
}
