// Stand-in for androidbrowserhelper's LauncherActivity (com.google.androidbrowserhelper:androidbrowserhelper),
// written from MainActivity's calls: the only served version (2.0.0) lacks shouldLaunchImmediately().
// There is no browser host here, so the launch always goes through the fallback strategy.
package com.google.androidbrowserhelper.trusted

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.browser.trusted.TrustedWebActivityIntentBuilder

open class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!shouldLaunchImmediately()) return
        // The launch URL is this activity's manifest meta-data DEFAULT_URL.
        val metaData = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData
        val url = metaData.getString("android.support.customtabs.trusted.DEFAULT_URL")
        getFallbackStrategy().launch(this, TrustedWebActivityIntentBuilder(Uri.parse(url)), null) { finish() }
    }

    protected open fun shouldLaunchImmediately(): Boolean = true

    protected open fun getFallbackStrategy(): TwaLauncher.FallbackStrategy = TwaLauncher.CCT_FALLBACK_STRATEGY
}
