package com.example

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.ConnectivityManager
import com.google.androidbrowserhelper.trusted.LauncherActivity
import com.google.androidbrowserhelper.trusted.TwaLauncher

/**
 * Entry point. Launches the web app through [LauncherActivity] and opens
 * [OfflineActivity] instead when there is no active network.
 */
class MainActivity : LauncherActivity() {

    /**
     * Returning false stops the launcher from opening the web app, so the offline screen is shown
     * instead.
     */
    override fun shouldLaunchImmediately(): Boolean {
        val connectivityManager = getSystemService(ConnectivityManager::class.java)
        // A missing ConnectivityManager counts as connected, so the launch goes ahead rather than
        // being blocked.
        val hasNetwork = connectivityManager == null || connectivityManager.activeNetwork != null

        return if (hasNetwork) {
            true
        } else {
            openOffline()
            false
        }
    }

    /**
     * Opens the URL with a plain view intent when no Custom Tabs provider is
     * given, otherwise uses [TwaLauncher.CCT_FALLBACK_STRATEGY]. When no
     * activity can handle the launch, falls back to the offline catalog.
     */
    override fun getFallbackStrategy(): TwaLauncher.FallbackStrategy =
        TwaLauncher.FallbackStrategy { context, launchingBuilder, fallbackCustomTabsPackage, completionCallback ->
            try {
                if (fallbackCustomTabsPackage == null) {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, launchingBuilder.uri),
                    )
                    // Runs only if startActivity did not throw, so the callback is skipped when no
                    // handler exists.
                    completionCallback?.run()
                } else {
                    TwaLauncher.CCT_FALLBACK_STRATEGY.launch(
                        context, launchingBuilder, fallbackCustomTabsPackage, completionCallback,
                    )
                }
            } catch (e: ActivityNotFoundException) {
                // Either branch can throw when no activity handles the launch.
                openOffline()
            }
        }

    private fun openOffline() {
        startActivity(Intent(this, OfflineActivity::class.java))
        // Finishing keeps Back from returning to this launcher screen.
        finish()
    }
}
