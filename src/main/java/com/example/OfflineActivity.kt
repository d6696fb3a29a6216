/*
 * Builds the offline screen with Compose. A produceState coroutine keyed on the UnecApp instance
 * calls prepareOffline once and moves an OfflineState from Loading to Ready or Unavailable. The
 * view model is created from the app's factory only after the state is Ready. Its prefs then
 * choose the string set through LocalStrings and the theme key passed to MainShell. Until then, a
 * fixed theme shows a spinner with the loading text, or only the unavailable text.
 */
package com.example

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.components.MainShell
import com.example.ui.strings.LocalStrings
import com.example.ui.strings.stringsFor
import com.example.ui.theme.UnecTheme
import com.example.ui.viewmodel.MainViewModel
import java.util.concurrent.CancellationException

/**
 * Offline entry point. Shows the app from the catalog prepared by
 * [UnecApp.prepareOffline], with a loading or unavailable message until
 * that catalog is ready.
 */
class OfflineActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The cast requires the application object to be a UnecApp; otherwise it throws
        // ClassCastException.
        val app = application as UnecApp
        setContent {
            // Loads the offline catalog; any failure other than cancellation marks it unavailable
            val offline by produceState(OfflineState.Loading, app) {
                // The block runs in a coroutine that restarts only if app changes, and the state
                // takes its value from this one assignment.
                value = try {
                    app.prepareOffline()
                    OfflineState.Ready
                } catch (e: CancellationException) {
                    // Rethrowing lets the coroutine stop when the composition leaves, instead of
                    // being logged as an error and shown as Unavailable.
                    throw e
                } catch (e: Exception) {
                    Log.e("OfflineActivity", "Could not load the offline catalog", e)
                    OfflineState.Unavailable
                }
            }

            // Both Loading and Unavailable take the else branch below.
            if (offline == OfflineState.Ready) {
                // view model factory is provided by UnecApp
                val viewModel: MainViewModel = viewModel(factory = app.viewModelFactory)

                // Each new prefs emission triggers recomposition, so language and theme changes
                // apply without restarting the activity.
                val prefs by viewModel.prefsState.collectAsState()

                CompositionLocalProvider(LocalStrings provides stringsFor(prefs.lang)) {
                    UnecTheme(key = prefs.themeKey) {
                        MainShell(
                            factory = app.viewModelFactory,
                            mainViewModel = viewModel,
                        )
                    }
                }
            } else {
                // The theme key is fixed here because prefs are only read once the view model
                // exists.
                UnecTheme(key = "unec") {
                    Surface(modifier = Modifier.fillMaxSize()) {
                        Column(
                            modifier = Modifier.padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // This if both emits the spinner and yields the string id, so the
                            // spinner sits above the text only while Loading.
                            val message = if (offline == OfflineState.Loading) {
                                CircularProgressIndicator()
                                R.string.offline_loading
                            } else {
                                R.string.offline_unavailable
                            }
                            Text(stringResource(message))
                        }
                    }
                }
            }
        }
    }
}
