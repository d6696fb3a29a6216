package com.example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.PreferencesManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/** Closes and forgets the database and empties the preferences: both outlive one test's app. */
internal fun resetStorage(app: Application) {
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.run {
        (get(null) as AppDatabase?)?.close()
        set(null, null)
    }
    runBlocking { PreferencesManager(app).editRaw { it.clear() } }
}

/** Outer rule for tests that start the app: it starts on empty storage. */
class FreshStorage : ExternalResource() {
    override fun before() = resetStorage(ApplicationProvider.getApplicationContext())
}
