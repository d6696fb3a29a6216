// Stand-in for androidbrowserhelper's TwaLauncher (com.google.androidbrowserhelper:androidbrowserhelper),
// written from MainActivity's calls: the fallback strategy type and the Custom Tabs fallback only.
package com.google.androidbrowserhelper.trusted

import android.content.Context
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.trusted.TrustedWebActivityIntentBuilder

class TwaLauncher {

    /** Opens the URL of [builder] when no Trusted Web Activity provider is used. */
    fun interface FallbackStrategy {
        fun launch(
            context: Context,
            builder: TrustedWebActivityIntentBuilder,
            fallbackCustomTabsPackage: String?,
            completionCallback: Runnable?,
        )
    }

    companion object {
        /** Opens the URL in a Custom Tab, of the given package when there is one. */
        @JvmField
        val CCT_FALLBACK_STRATEGY = FallbackStrategy { context, builder, fallbackCustomTabsPackage, completionCallback ->
            val customTabsIntent = CustomTabsIntent.Builder().build()
            if (fallbackCustomTabsPackage != null) customTabsIntent.intent.setPackage(fallbackCustomTabsPackage)
            customTabsIntent.launchUrl(context, builder.uri)
            completionCallback?.run()
        }
    }
}
