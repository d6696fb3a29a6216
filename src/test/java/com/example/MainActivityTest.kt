/*
 * Robolectric checks of the launcher's choice of app. With a network, it hands a view intent for
 * the configured web address to another app and finishes. With no active network, or with no app
 * to take that intent, it starts OfflineActivity and finishes.
 */
package com.example

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J1, J2: the launcher opens the web app, or the offline app. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * setup() takes the activity through create, start and resume, so its launch decision has run
     * before the test inspects it.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun `with a network the web app opens`() {
        val activity = launch()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(app.getString(R.string.website_launch_url), started.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `without a network the offline app opens`() {
        // A null active network stands for no connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertOpensOffline()
    }

    @Test
    fun `when nothing handles the web app the offline app opens`() {
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // view intent fails and the launcher must fall back.
        shadowOf(app).checkActivities(true)
        assertOpensOffline()
    }

    private fun assertOpensOffline() {
        val activity = launch()
        assertEquals(OfflineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
