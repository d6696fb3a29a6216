/*
 * Builds the "more" menu screen: a centered, width-capped lazy list of tappable rows, then a
 * contact card of link chips, then up to four overlays (a settings bottom sheet, a contributors
 * dialog, an about dialog and a policy dialog). Navigation rows just invoke callbacks passed in by
 * the caller. The settings, contributors, about and policy rows instead set local remembered
 * state, and that state decides which overlay is composed after the list. Language and theme
 * choices are not stored here: the sheet calls onSetLang or onSetTheme and highlights whatever
 * prefs it is given, so the selection moves only once the caller supplies updated prefs.
 * MoreRowItem draws each row, SocialChip each contact chip, and getPolicySections supplies the
 * heading-and-body pairs shown in the policy dialog.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Policy
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.local.UserPrefsState
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette
import com.example.ui.theme.unecThemes

/**
 * Static list read only by the contributors dialog, which splits it by the exact role strings
 * "code" and "pdf". An entry with any other role is never shown, and names within each group keep
 * list order. With these six entries the dialog shows one name under the code heading and five
 * under the pdf heading.
 */
private val CONTRIBUTORS = listOf(
    Contributor("Sample Contributor 1", "code"),
    Contributor("Sample Contributor 2", "pdf"),
    Contributor("Sample Contributor 3", "pdf"),
    Contributor("Sample Contributor 4", "pdf"),
    Contributor("Sample Contributor 5", "pdf"),
    Contributor("Sample Contributor 6", "pdf"),
)

/**
 * Both opt-ins are required because ModalBottomSheet is an experimental Material 3 API and FlowRow
 * an experimental layout API, and both are used below.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun MoreScreen(
    prefs: UserPrefsState,
    onSetLang: (String) -> Unit,
    onSetTheme: (String) -> Unit,
    onOpenFavorites: () -> Unit,
    onOpenCompass: () -> Unit,
    onOpenRequests: () -> Unit,
    onOpenTimer: () -> Unit,
    onOpenSupport: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Palette and strings come from composition locals, so a theme or language change provided
    // above this screen recomposes it. The context is captured here so the chip click lambdas can
    // hand it to IntentHelpers.openUrl.
    val palette = LocalUnecPalette.current
    val strings = LocalStrings.current
    val context = LocalContext.current
    // The overlay flags live in remember, so they survive recomposition but reset to closed if the
    // screen leaves the composition. The three booleans are independent of one another and of
    // policy; each is set true only by its own row tap and cleared by its own dismiss or OK.
    var showSettings by remember { mutableStateOf(false) }
    var showContributors by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    // Null means no policy dialog is shown. Otherwise it holds the section key "privacy" or
    // "terms", which both the dialog title and getPolicySections branch on.
    var policy by remember { mutableStateOf<String?>(null) }

    // The outer Box centers the list horizontally and also hosts the overlays composed after it,
    // so they are drawn above the list.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Capping the width at 820dp keeps rows readable on wide windows while fillMaxSize still
        // fills a phone. For example, in a 1000dp-wide window the list is 820dp wide with 90dp
        // free on each side.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 820.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The favorites title appends the current count from prefs: three saved keys give the
            // localized label followed by " (3)". The count changes only when the caller passes
            // new prefs.
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Star,
                    title = s("moreFavorites") + " (" + prefs.favoriteKeys.size + ")",
                    testTag = "more_favorites",
                    onClick = onOpenFavorites,
                )
            }
            // Unlike the navigation rows, this row does not call back to the caller; it only opens
            // the settings sheet held in local state.
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Palette,
                    title = s("moreSettings"),
                    testTag = "more_settings",
                    onClick = { showSettings = true },
                )
            }
            // The compass, requests, timer and support rows pass the caller's callback straight
            // through, so this screen does no navigation itself.
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Explore,
                    title = s("navCompass"),
                    testTag = "more_compass",
                    onClick = onOpenCompass,
                )
            }
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Forum,
                    title = s("navRequests"),
                    testTag = "more_requests",
                    onClick = onOpenRequests,
                )
            }
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Timer,
                    title = s("navTimer"),
                    testTag = "more_timer",
                    onClick = onOpenTimer,
                )
            }
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Favorite,
                    title = s("navSupport"),
                    testTag = "more_support",
                    onClick = onOpenSupport,
                )
            }
            // The contributors and about rows only raise their flag; the dialogs further down are
            // composed from that flag.
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Group,
                    title = s("moreContributors"),
                    testTag = "more_contributors",
                    onClick = { showContributors = true },
                )
            }
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Info,
                    title = s("moreAbout"),
                    testTag = "more_about",
                    onClick = { showAbout = true },
                )
            }
            // Privacy and terms share one dialog, and the string stored here picks its content.
            // Any value other than "privacy" is rendered as the terms text, both in the title and
            // in getPolicySections.
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Policy,
                    title = s("morePrivacy"),
                    testTag = "more_privacy",
                    onClick = { policy = "privacy" },
                )
            }
            item {
                MoreRowItem(
                    icon = Icons.Rounded.Policy,
                    title = s("moreTerms"),
                    testTag = "more_terms",
                    onClick = { policy = "terms" },
                )
            }
            // The contact card is a plain Surface rather than a MoreRowItem because it holds
            // several separate click targets instead of one.
            item {
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = palette.surface,
                    border = BorderStroke(1.dp, palette.border),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            s("moreContact"),
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold,
                        )
                        // FlowRow wraps the chips onto further lines when the card is too narrow
                        // for all five, instead of clipping them.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Each chip hands a fixed link to IntentHelpers.openUrl together with
                            // the captured context. The email chip passes a mailto link rather
                            // than a web address.
                            SocialChip(
                                text = "Telegram",
                                onClick = { IntentHelpers.openUrl(context, "https://telegram.example/example-channel") },
                            )
                            SocialChip(
                                text = "WhatsApp",
                                onClick = {
                                    IntentHelpers.openUrl(
                                        context,
                                        "https://whatsapp.example/channel/example-channel",
                                    )
                                },
                            )
                            SocialChip(
                                text = "Instagram",
                                onClick = { IntentHelpers.openUrl(context, "https://instagram.example/example-account") },
                            )
                            SocialChip(
                                text = "TikTok",
                                onClick = { IntentHelpers.openUrl(context, "https://tiktok.example/@example-account") },
                            )
                            // This is the only chip given an icon, so it is the only one that gets
                            // a leading icon in SocialChip.
                            SocialChip(
                                text = "Email",
                                icon = Icons.Rounded.Email,
                                onClick = { IntentHelpers.openUrl(context, "mailto:contact@mail.example") },
                            )
                        }
                        // The same disclaimer string appears again, in a smaller style, inside the
                        // about dialog.
                        Text(
                            s("footerDisclaimer"),
                            style = MaterialTheme.typography.labelSmall,
                            color = palette.textMuted,
                        )
                    }
                }
            }
        }

        // The sheet exists only while showSettings is true, and onDismissRequest clears it.
        // Tapping a language or theme chip does not close the sheet, so several changes can be
        // made in one visit.
        if (showSettings) {
            ModalBottomSheet(
                onDismissRequest = { showSettings = false },
                containerColor = palette.surface,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Text(
                        s("moreSettings"),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(s("settingsLang"), style = MaterialTheme.typography.labelLarge, color = palette.textMuted)
                    // Selection compares prefs.lang with the literal codes. If prefs holds any
                    // other value, neither chip appears selected.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        FilterChip(
                            selected = prefs.lang == "az",
                            onClick = { onSetLang("az") },
                            label = { Text("AZ") },
                            modifier = Modifier.testTag("settings_lang_az"),
                        )
                        FilterChip(
                            selected = prefs.lang == "en",
                            onClick = { onSetLang("en") },
                            label = { Text("EN") },
                            modifier = Modifier.testTag("settings_lang_en"),
                        )
                    }
                    Text(s("settingsTheme"), style = MaterialTheme.typography.labelLarge, color = palette.textMuted)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // One chip is drawn per entry in unecThemes and is selected when its key
                        // equals prefs.themeKey. The label follows strings.lang from the
                        // composition local rather than prefs.lang: "en" shows labelEn and any
                        // other value shows labelAz. The leading 14dp circle filled with the
                        // theme's accent previews its color.
                        unecThemes.forEach { themePalette ->
                            FilterChip(
                                selected = prefs.themeKey == themePalette.key,
                                onClick = { onSetTheme(themePalette.key) },
                                label = {
                                    Text(if (strings.lang == "en") themePalette.labelEn else themePalette.labelAz)
                                },
                                leadingIcon = {
                                    Box(
                                        modifier = Modifier
                                            .size(14.dp)
                                            .clip(CircleShape)
                                            .background(themePalette.accent),
                                    )
                                },
                                modifier = Modifier.testTag("theme_chip_" + themePalette.key),
                            )
                        }
                    }
                    // The trailing spacer keeps the last row of theme chips clear of the sheet's
                    // bottom edge.
                    Spacer(Modifier.height(16.dp))
                }
            }
        }

        // Closed by the OK button or by onDismissRequest; both simply clear the flag.
        if (showContributors) {
            AlertDialog(
                onDismissRequest = { showContributors = false },
                title = { Text(s("moreContributors")) },
                text = {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(s("contribCode"), style = MaterialTheme.typography.labelLarge, color = palette.accent2)
                        // Only the exact roles "code" and "pdf" are listed, each under its own
                        // heading, so a contributor with any other role would be left out of the
                        // dialog.
                        CONTRIBUTORS.filter { it.role == "code" }.forEach { contributor ->
                            Text("• " + contributor.name, style = MaterialTheme.typography.bodyMedium)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(s("contribPdf"), style = MaterialTheme.typography.labelLarge, color = palette.accent2)
                        CONTRIBUTORS.filter { it.role == "pdf" }.forEach { contributor ->
                            Text("• " + contributor.name, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { showContributors = false }) { Text("OK") }
                },
            )
        }

        // The about dialog stacks the body text, the maintainer line in the accent color, and the
        // shared footer disclaimer.
        if (showAbout) {
            AlertDialog(
                onDismissRequest = { showAbout = false },
                title = { Text(s("moreAbout")) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(s("aboutBody"))
                        Text(s("aboutMaintained"), color = palette.accent2, fontWeight = FontWeight.SemiBold)
                        Text(
                            s("footerDisclaimer"),
                            style = MaterialTheme.typography.bodySmall,
                            color = palette.textMuted,
                        )
                    }
                },
                confirmButton = {
                    TextButton(onClick = { showAbout = false }) { Text("OK") }
                },
            )
        }

        // let runs only while policy is non-null and passes the non-null value on as section. The
        // remember around getPolicySections is keyed on section and strings.lang, so the list is
        // rebuilt when either changes: switching language while the dialog is open shows the
        // other-language text without closing it.
        policy?.let { section ->
            val entries = remember(section, strings.lang) {
                getPolicySections(section, strings.lang)
            }
            AlertDialog(
                onDismissRequest = { policy = null },
                title = { Text(s(if (section == "privacy") "morePrivacy" else "moreTerms")) },
                text = {
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each pair destructures into heading and body. The column scrolls
                        // vertically because the policy text may be taller than the space the
                        // dialog gives it.
                        entries.forEach { (heading, body) ->
                            Text(heading, fontWeight = FontWeight.Bold, color = palette.accent2, style = MaterialTheme.typography.titleSmall)
                            Text(body, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { policy = null }) { Text("OK") }
                },
            )
        }
    }
}

/**
 * Shared row card used for every menu entry. The whole Surface is the click target and carries the
 * given test tag, so UI tests can find each row by tag. The optional subtitle adds a muted second
 * line only when it is non-null; every call in MoreScreen leaves it null.
 */
@Composable
fun MoreRowItem(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    testTag: String,
    subtitle: String? = null,
) {
    val palette = LocalUnecPalette.current
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.border),
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both icons pass a null content description, so accessibility services rely on the
            // title text to describe the row.
            Icon(icon, contentDescription = null, tint = palette.accent2)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all the width the two icons and the spacer do not
            // use, which pushes the arrow to the far end of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                subtitle?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = palette.textMuted,
                    )
                }
            }
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                tint = palette.textMuted,
            )
        }
    }
}

@Composable
private fun SocialChip(
    text: String,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    // A FilterChip used as a plain button: selected is fixed at false, so it never shows a checked
    // state and only fires onClick. When icon is null, leadingIcon is null too, and no icon is
    // drawn.
    FilterChip(
        selected = false,
        onClick = onClick,
        label = { Text(text) },
        leadingIcon = icon?.let {
            {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
            }
        },
    )
}

/**
 * Returns fixed heading-and-body pairs for one policy section in one language. Only "privacy"
 * selects the privacy text and every other section gets the terms text. Only lang "en" selects
 * English and every other lang gets the non-English text. For example, ("terms", "az") yields
 * three pairs headed "Platforma", "Alətlər" and "Əlaqə".
 */
private fun getPolicySections(section: String, lang: String): List<Pair<String, String>> =
    if (section == "privacy") {
        // Like every branch here, it returns exactly three pairs in a fixed order, which the
        // dialog renders top to bottom.
        if (lang == "en") {
            listOf(
                "Local Storage" to
                    "Your favorites, saved Compass articles, GPA subjects, exam countdowns, study notes, and preferences stay locally on your device.",
                "External Services" to
                    "Materials are downloaded from Cloudflare R2 and Telegram updates are fetched over HTTPS.",
                "Contact" to "For data or copyright questions, contact contact@mail.example.",
            )
        } else {
            listOf(
                "Yerli yaddaş" to
                    "Seçilmişlər, saxlanmış Kompas məqalələri, GPA qeydləri, imtahan tarixləri və ayarlar cihazınızda yerli olaraq saxlanılır.",
                "Xarici xidmətlər" to
                    "Materiallar Cloudflare R2 üzərindən endirilir, son elanlar HTTPS ilə Telegram xəbər API-dən alınır.",
                "Əlaqə" to "Məlumat və müəllif hüquqları müraciətləri: contact@mail.example.",
            )
        }
    } else {
        // The terms branch follows the same shape, with three pairs whose last entry is again the
        // contact line.
        if (lang == "en") {
            listOf(
                "Platform" to
                    "Campus Portal is an independent student initiative and does not replace official academic records.",
                "Tools" to
                    "Verify GPA, credits, and test answers against official UNEC syllabi and announcements.",
                "Contact" to "Questions and feedback: contact@mail.example.",
            )
        } else {
            listOf(
                "Platforma" to
                    "Campus Portal müstəqil tələbə təşəbbüsüdür və rəsmi akademik sənədləri əvəz etmir.",
                "Alətlər" to
                    "GPA, kredit və test cavablarını rəsmi UNEC sillabus və elanları ilə yoxlayın.",
                "Əlaqə" to "Suallar və təkliflər: contact@mail.example.",
            )
        }
    }
