/*
 * Shows a game page bundled in the app's assets inside a WebView, or a fallback with Retry and
 * Back when the page cannot be shown. The asset is first probed by opening it, before any WebView
 * exists. If that works, an AndroidView creates a WebView that loads the same path, and a
 * main-frame load error sets the same failed state. Retry bumps attempt, which repeats the probe
 * and, through key, builds a new WebView.
 */
package com.example.ui.screens

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.ui.strings.s
import com.example.ui.theme.LocalUnecPalette

/** The bundled page of the offline board game, under src/main/assets. */
internal const val UNEPOLY_ASSET = "unepoly/index.html"

/**
 * Unepoly, the offline campus board game, in a WebView of its bundled page. A missing page or a
 * load error shows `gameUnavailable` with Retry; Back walks the page's history before leaving.
 */
@Composable
fun UnepolyScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var attempt by remember { mutableIntStateOf(0) }
    // Opening and closing the asset checks that it exists. remember(attempt) reruns the check on
    // each retry and gives a new state, so a load error from the previous WebView is forgotten.
    var failed by remember(attempt) { mutableStateOf(runCatching { context.assets.open(UNEPOLY_ASSET).close() }.isFailure) }
    var web by remember { mutableStateOf<WebView?>(null) }
    // While the WebView is shown and has an earlier entry, Back goes to that entry. On the
    // fallback, or at the first entry, Back leaves through onBack.
    BackHandler { web?.takeIf { !failed && it.canGoBack() }?.goBack() ?: onBack() }
    if (failed) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(s("gameUnavailable"), Modifier.testTag("unepoly_unavailable"), color = LocalUnecPalette.current.textPrimary)
            Button({ attempt++ }, Modifier.testTag("unepoly_retry"), content = UnepolyScreenSlots.retryButtonContent)
            OutlinedButton(onBack) { Text(s("btnBack")) }
        }
    } else key(attempt) {
        AndroidView(
            factory = {
                WebView(it).apply {
                    webViewClient = object : WebViewClient() {
                        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                            // Only a failure of the page itself switches to the fallback; a failed
                            // image or script inside it does not.
                            if (request.isForMainFrame) failed = true
                        }
                    }
                    loadUrl("file:///android_asset/$UNEPOLY_ASSET")
                    web = this
                }
            },
            modifier = Modifier.fillMaxSize().testTag("unepoly_web"),
        )
    }
}
