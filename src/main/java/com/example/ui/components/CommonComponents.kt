/*
 * Shared Compose building blocks: a themed top app bar, a card that shows one MaterialItem with
 * badges and open/download actions, and a small pill label. All three take their colors from
 * LocalUnecPalette. Most text comes from LocalStrings and s(), while item and title text is passed
 * in. MaterialCard builds its badges from BadgePill and hands URL opening, downloading and color
 * parsing to IntentHelpers. Callers own the favorite state and the PDF type table and get
 * callbacks for every action. Test tags built from item.file give each card's controls identifiers
 * that differ between cards with different file values.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.MaterialItem
import com.example.data.model.PdfTypeMeta
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

/**
 * Every callback defaults to a no-op, so a screen passes only the actions it handles. showBack
 * switches the navigation slot between a back button and the brand image.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnecTopBar(
    title: String,
    showBack: Boolean = false,
    onBack: () -> Unit = {},
    hasUnread: Boolean = false,
    onUpdates: () -> Unit = {},
    onThemeToggle: () -> Unit = {},
    onLangToggle: () -> Unit = {},
    onProfile: () -> Unit = {},
) {
    val palette = LocalUnecPalette.current
    // The strings provider is read here only for its lang value, which the language chip displays.
    val provider = LocalStrings.current
    TopAppBar(
        title = {
            Text(
                text = title,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
        },
        navigationIcon = {
            if (showBack) {
                IconButton(onClick = onBack, modifier = Modifier.testTag("top_back_button")) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null)
                }
            } else {
                // Shown when showBack is false. The 12dp start padding keeps the 34dp image off
                // the bar's edge, and the 9dp corner clip rounds it.
                Image(
                    painter = painterResource(R.drawable.brand_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 12.dp, end = 4.dp)
                        .size(34.dp)
                        .clip(RoundedCornerShape(9.dp)),
                )
            }
        },
        actions = {
            IconButton(onClick = onUpdates, modifier = Modifier.testTag("top_updates_button")) {
                // TopStart alignment places the bell in the box's corner, so the unread dot can be
                // laid over it with its own alignment.
                Box(contentAlignment = Alignment.TopStart) {
                    Icon(
                        Icons.Rounded.Notifications,
                        contentDescription = s("notifTitle"),
                        tint = palette.textPrimary,
                    )
                    // The dot is drawn only when hasUnread is true. Aligned TopEnd within the same
                    // box, the 9dp danger-colored circle sits on the bell's top-right corner.
                    if (hasUnread) {
                        Box(
                            Modifier
                                .testTag("top_unread_dot")
                                .size(9.dp)
                                .clip(CircleShape)
                                .background(palette.danger)
                                .align(Alignment.TopEnd),
                        )
                    }
                }
            }
            IconButton(
                onClick = onThemeToggle,
                modifier = Modifier.testTag("top_theme_toggle"),
            ) {
                // The icon shows the mode the toggle leads to: a light palette shows DarkMode, a
                // dark palette shows LightMode.
                Icon(
                    if (palette.isLight) Icons.Rounded.DarkMode else Icons.Rounded.LightMode,
                    contentDescription = s("settingsTheme"),
                    tint = palette.textPrimary,
                )
            }
            Surface(
                onClick = onLangToggle,
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .testTag("top_lang_toggle"),
                shape = RoundedCornerShape(8.dp),
                color = palette.surfaceInner,
                border = BorderStroke(1.dp, palette.border),
            ) {
                // Shows the current language code uppercased, so "en" would appear as "EN". The
                // surrounding Surface applies minimumInteractiveComponentSize, which enlarges the
                // small chip's touch target to the Material minimum.
                Text(
                    text = provider.lang.uppercase(),
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                    color = palette.accent2,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            IconButton(onClick = onProfile, modifier = Modifier.testTag("top_profile_button")) {
                // Tinted accent2 rather than textPrimary, unlike the bell and theme icons. Its
                // content description reuses the "navDashboard" string key.
                Icon(
                    Icons.Rounded.AccountCircle,
                    contentDescription = s("navDashboard"),
                    tint = palette.accent2,
                )
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = palette.bgAlt,
            navigationIconContentColor = palette.textPrimary,
            titleContentColor = palette.textPrimary,
        ),
    )
}

/**
 * Stateless card: isFavorite and the pdfTypes lookup table come from the caller. Taps on the card
 * body call onOpenDetail, while the star, open and download buttons handle their own clicks.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MaterialCard(
    item: MaterialItem,
    isFavorite: Boolean,
    pdfTypes: Map<String, PdfTypeMeta>,
    onToggleFavorite: () -> Unit,
    onOpenDetail: () -> Unit,
    onPdfOpened: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalUnecPalette.current
    val provider = LocalStrings.current
    // The Android context is needed only for the IntentHelpers calls in the two action buttons.
    val context = LocalContext.current

    // The card's test tag embeds item.file, and clickable comes after the caller's modifier, so
    // the whole padded surface opens the detail.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("material_card_${item.file}")
            .clickable(onClick = onOpenDetail),
        shape = RoundedCornerShape(16.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.border),
    ) {
        Column(Modifier.padding(14.dp)) {
            // Header row: a tinted icon tile, the title and subtitle column, and the favorite
            // toggle at the end.
            Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(palette.accent.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Rounded.Description,
                        contentDescription = null,
                        tint = palette.accent2,
                        modifier = Modifier.size(22.dp),
                    )
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column all width left over after the 40dp tile, the
                // 12dp spacer and the star button. This keeps the star pinned to the end even for
                // long names.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = item.name,
                        style = MaterialTheme.typography.titleSmall,
                        color = palette.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The subject takes precedence over the description. The description appears
                    // only when the subject is null or blank; for example, a blank subject with a
                    // desc of "Notes" shows "Notes" on up to two lines. The isNullOrBlank check
                    // also lets item.subject be used as a non-null String below.
                    if (!item.subject.isNullOrBlank()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = item.subject,
                            style = MaterialTheme.typography.bodySmall,
                            color = palette.textMuted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    } else if (item.desc.isNotBlank()) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = item.desc,
                            style = MaterialTheme.typography.bodySmall,
                            color = palette.textMuted,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                IconButton(
                    onClick = onToggleFavorite,
                    modifier = Modifier.testTag("fav_toggle_${item.file}"),
                ) {
                    Icon(
                        if (isFavorite) Icons.Rounded.Star else Icons.Outlined.StarOutline,
                        contentDescription = if (isFavorite) s("favRemoved") else s("favAdded"),
                        tint = if (isFavorite) palette.warning else palette.textMuted,
                    )
                }
            }

            // Badges below appear in a fixed order: course, format or extra-material, PDF type,
            // code. Each one is skipped when its data is blank or missing.
            Spacer(Modifier.height(10.dp))

            // Badges row (Flow allows wrapping to another line on small screens)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Course badge uses accent2 text on the inner surface color rather than a tint of
                // its own color.
                if (item.course.isNotBlank()) {
                    BadgePill(
                        text = item.course,
                        color = palette.accent2,
                        containerColor = palette.surfaceInner,
                    )
                }
                // Only the formats "test" and "yazili" get dedicated badges. Any other format
                // falls through to the kind check, so an item with format "test" and kind "extra"
                // shows only the test badge.
                when (item.format) {
                    "test" -> BadgePill(
                        text = s("formatTest"),
                        color = palette.fcTests,
                        containerColor = palette.fcTests.copy(alpha = 0.14f),
                    )
                    "yazili" -> BadgePill(
                        text = s("formatWritten"),
                        color = palette.warning,
                        containerColor = palette.warning.copy(alpha = 0.14f),
                    )
                    else -> if (item.kind == "extra") {
                        BadgePill(
                            text = s("extraMaterial"),
                            color = palette.cyan,
                            containerColor = palette.cyan.copy(alpha = 0.14f),
                        )
                    }
                }
                // Looks up display metadata for the item's PDF type. No badge is drawn when the
                // table has no entry for it.
                val typeMeta = pdfTypes[item.pdfType]
                if (typeMeta != null) {
                    // The metadata's color string goes through IntentHelpers.parseColorOr with
                    // palette.accent2 as the alternative value. The resulting color tints both the
                    // text and, at 14% alpha, the background.
                    val typeColor = IntentHelpers.parseColorOr(typeMeta.color, palette.accent2)
                    BadgePill(
                        text = typeMeta.label,
                        color = typeColor,
                        containerColor = typeColor.copy(alpha = 0.14f),
                    )
                }
                // The code badge is deliberately muted, matching the course badge's neutral
                // inner-surface background.
                if (item.code.isNotBlank()) {
                    BadgePill(
                        text = item.code,
                        color = palette.textMuted,
                        containerColor = palette.surfaceInner,
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Action row: a wide open button beside a download button sized to its content.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // onPdfOpened runs before IntentHelpers opens item.url, so the caller is notified
                // on every tap before the helper is invoked. The download button follows the same
                // order.
                Button(
                    onClick = {
                        onPdfOpened()
                        IntentHelpers.openUrl(context, item.url)
                    },
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .testTag("open_pdf_${item.file}"),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = palette.accent,
                        contentColor = Color.White,
                    ),
                ) {
                    // The open button holds only an icon. weight(1f) stretches it across the width
                    // the download button leaves free.
                    Icon(Icons.Rounded.Description, contentDescription = null)
                }
                // Passes item.url, item.file and the strings provider to
                // IntentHelpers.downloadPdf. Unlike the open button, this one has no weight, so
                // its width follows the icon and label.
                OutlinedButton(
                    onClick = {
                        onPdfOpened()
                        IntentHelpers.downloadPdf(context, item.url, item.file, provider)
                    },
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier
                        .height(48.dp)
                        .testTag("download_pdf_${item.file}"),
                    border = BorderStroke(1.dp, palette.border),
                    contentPadding = PaddingValues(horizontal = 14.dp),
                ) {
                    Icon(
                        Icons.Rounded.Download,
                        contentDescription = s("appDownload"),
                        tint = palette.textPrimary,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    // maxLines = 1 keeps the label on one line so the 48dp-high button does not
                    // grow.
                    Text(s("appDownload"), color = palette.textPrimary, maxLines = 1)
                }
            }
        }
    }
}

/**
 * Pill label whose border is the text color at 28% alpha. MaterialCard pairs it with a container
 * of the same color at 14% alpha, giving a tinted chip. Text is limited to one line, with no
 * ellipsis set.
 */
@Composable
fun BadgePill(
    text: String,
    color: Color,
    containerColor: Color,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = containerColor,
        border = BorderStroke(1.dp, color.copy(alpha = 0.28f)),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = color,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
