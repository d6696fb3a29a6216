/*
 * Renders a scrolling support page whose width is capped and centered, made of a header card, two
 * payment-channel cards built by SupportChannelCard and an info card. It also shows a QR-code
 * dialog on demand. Each channel card gets two callbacks: one passes its URL constant to
 * IntentHelpers.openUrl, and the other writes a drawable id and a description into the screen's
 * qrDialog state. While that state is non-null an AlertDialog shows the image, and closing or
 * dismissing it sets the state back to null, which removes the dialog on the next recomposition.
 * Visible text comes from s() keys and colors from LocalUnecPalette.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.components.IntentHelpers
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

/**
 * Each constant feeds both the card's url argument and its onOpen call, so changing it here
 * changes both.
 */
private const val BIRBANK_URL = "https://app.birbank.az/qp?t=2&id=YOUR_BIRBANK_PAYMENT_ID"
private const val M10_URL = "https://m10.onelink.me/g54T/YOUR_M10_LINK_ID"

/**
 * Support screen: a header card, the BirBank and M10 channels (each can open its link
 * or show its QR code in a dialog) and an info card.
 */
@Composable
fun SupportScreen(modifier: Modifier = Modifier) {
    // Palette read from the composition local; every surface, border and tint on this screen comes
    // from it.
    val p = LocalUnecPalette.current
    val context = LocalContext.current
    // Holds a drawable resource id paired with a content description, and null means no dialog is
    // shown. remember keeps the value across recompositions but not across configuration changes,
    // so a rotation closes an open dialog.
    var qrDialog by remember { mutableStateOf<Pair<Int, String>?>(null) }

    // TopCenter centers the list horizontally once the 760dp cap is narrower than the screen. For
    // example, a 1000dp-wide window gives a 760dp list with 120dp on each side.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // contentPadding puts 16dp around the whole list, while spacedBy adds 14dp only between
        // the four items, not before the first or after the last.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 760.dp)
                .fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Header
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = p.surface,
                    border = BorderStroke(1.dp, p.border)
                ) {
                    Column(
                        modifier = Modifier.padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Rounded.Favorite,
                                contentDescription = null,
                                tint = p.fcSupport
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                s("supportPageTitle"),
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        Text(
                            s("supportPageDesc"),
                            style = MaterialTheme.typography.bodySmall,
                            color = p.textMuted
                        )
                    }
                }
            }

            // BirBank block
            item {
                // onQr resolves its description through context.getString from Android string
                // resources at click time, whereas the card's labels come from s().
                SupportChannelCard(
                    title = s("supportBirbankLabel"),
                    url = BIRBANK_URL,
                    icon = Icons.Rounded.CreditCard,
                    onOpen = { IntentHelpers.openUrl(context, BIRBANK_URL) },
                    onQr = { qrDialog = R.drawable.birbank_qr to context.getString(R.string.qr_birbank_desc) },
                    tag = "support_birbank"
                )
            }

            // M10 block
            item {
                // Has the same layout as the card above. The tag prefix produces the test tags
                // "support_m10_open" and "support_m10_qr".
                SupportChannelCard(
                    title = s("supportM10Label"),
                    url = M10_URL,
                    icon = Icons.Rounded.AccountBalanceWallet,
                    onOpen = { IntentHelpers.openUrl(context, M10_URL) },
                    onQr = { qrDialog = R.drawable.m10_qr to context.getString(R.string.qr_m10_desc) },
                    tag = "support_m10"
                )
            }

            // Info card
            item {
                // Uses surfaceInner and 16dp corners, which set it apart from the 18dp
                // surface-colored header and channel cards.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = p.surfaceInner,
                    border = BorderStroke(1.dp, p.border)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(
                            s("supportCardTitle"),
                            style = MaterialTheme.typography.titleSmall,
                            color = p.accent2,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            s("supportTodoGateway"),
                            style = MaterialTheme.typography.bodySmall,
                            color = p.textMuted
                        )
                    }
                }
            }
        }
    }

    // Destructures the Pair: resId goes to painterResource and desc becomes the image's
    // accessibility description. The dialog sits outside the Box because AlertDialog draws in its
    // own window regardless of where it is called.
    qrDialog?.let { (resId, desc) ->
        AlertDialog(
            onDismissRequest = { qrDialog = null },
            confirmButton = {
                TextButton(onClick = { qrDialog = null }) {
                    // The close button and an outside dismiss both just clear qrDialog, so there
                    // is no separate confirm action.
                    Text(s("btnClose"))
                }
            },
            title = { Text(s("supportCardTitle")) },
            text = {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // A fixed 240dp square inside a full-width Box, so the code stays centered
                    // whatever width the dialog gets.
                    Image(
                        painter = painterResource(id = resId),
                        contentDescription = desc,
                        modifier = Modifier.size(240.dp)
                    )
                }
            }
        )
    }
}

/**
 * Draws one channel card: an icon-and-title row above two equal-width buttons. Clicks are
 * forwarded unchanged to onOpen and onQr, and the card holds no state of its own, so the caller
 * decides what each button does. tag is used only as a prefix for the buttons' test tags.
 */
@Composable
private fun SupportChannelCard(
    title: String,
    url: String,
    icon: ImageVector,
    onOpen: () -> Unit,
    onQr: () -> Unit,
    tag: String
) {
    // Reads the same palette as SupportScreen, so the cards match the header's surface and border
    // colors.
    val p = LocalUnecPalette.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = p.surface,
        border = BorderStroke(1.dp, p.border)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = p.accent2
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) on both buttons splits the row evenly after the 10dp gap. At the full
                // 760dp list width, 16dp list padding on each side and 16dp card padding on each
                // side leave 696dp, so each button is 343dp wide.
                Button(
                    onClick = onOpen,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .testTag(tag + "_open"),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(s("supportOpenApp"))
                }
                // Outlined rather than filled, so the QR action reads as the secondary choice
                // beside the open button.
                OutlinedButton(
                    onClick = onQr,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .testTag(tag + "_qr"),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text(s("supportQrPay"))
                }
            }
        }
    }
}
