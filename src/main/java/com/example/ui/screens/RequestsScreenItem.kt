/*
 * Draws one material request as a card that shows the author and an open/found status badge, the
 * request text, optional course and subject chips, and a row of actions. The card holds no state
 * of its own: the status comes in through `found`, and every button only calls back to the caller.
 * The upvote and found toggles pass the whole entity, while delete passes only its id.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.local.MaterialRequestEntity
import com.example.ui.components.BadgePill
import com.example.ui.strings.s
import com.example.ui.theme.UnecPalette

@Composable
internal fun RequestsScreenItem(
    req: MaterialRequestEntity,
    pal: UnecPalette,
    found: Boolean,
    onToggleUpvote: (MaterialRequestEntity) -> Unit,
    onToggleFulfilled: (MaterialRequestEntity) -> Unit,
    onDeleteRequest: (Long) -> Unit,
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                req.authorName,
                color = pal.accent2,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
            // The `found` flag picks both the label key and the colour pair: success colours when
            // found, warning colours when not. The badge background is that same colour at 14%
            // alpha.
            BadgePill(
                text = s(if (found) "reqStatusFound" else "reqStatusOpen"),
                color = if (found) pal.success else pal.warning,
                containerColor = if (found) pal.success.copy(alpha = 0.14f) else pal.warning.copy(alpha = 0.14f),
            )
        }
        Text(req.text, color = pal.textPrimary, style = MaterialTheme.typography.bodyMedium)
        // The chip row is left out completely when both fields are blank, so no empty row adds
        // spacing. Each chip is then checked on its own. For example, a blank course with subject
        // "Math" shows only the subject chip. A value made only of whitespace counts as blank.
        if (!req.subject.isBlank() || !req.course.isBlank()) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (!req.course.isBlank()) BadgePill(text = req.course, color = pal.textMuted, containerColor = pal.surfaceInner)
                if (!req.subject.isBlank()) BadgePill(text = req.subject, color = pal.accent2, containerColor = pal.surfaceInner)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedButton(
                onClick = { onToggleUpvote(req) },
                modifier = Modifier.height(40.dp),
            ) {
                // The count comes straight from `req`. Clicking does not change it here, so a new
                // number appears only once the caller recomposes with an updated entity.
                Text("^ ${req.upvotes}", fontWeight = FontWeight.SemiBold)
            }
            OutlinedButton(
                onClick = { onToggleFulfilled(req) },
                modifier = Modifier.height(40.dp),
            ) {
                Text(s("reqMarkFound"))
            }
            // The weighted spacer takes all the width left over, which pushes the delete icon to
            // the far end of the row.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(onClick = { onDeleteRequest(req.id) }) {
                Icon(Icons.Filled.Delete, contentDescription = s("btnClear"), tint = pal.danger)
            }
        }
    }
}
