package com.example

import com.example.data.local.AppDatabase
import org.junit.rules.ExternalResource

/**
 * Closes and forgets the database and the preferences store: both are process-wide singletons that would
 * outlive one test's app (and its data folder). The next use opens new, empty ones in this test's folder.
 * A store is dropped rather than cleared, as an edit left pending by the last test can never finish.
 */
internal fun resetStorage() {
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.run {
        (get(null) as AppDatabase?)?.close()
        set(null, null)
    }
    val delegate = Class.forName("com.example.data.local.PreferencesManagerKt")
        .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
}

/** Outer rule for tests that start the app: it starts on empty storage. */
class FreshStorage : ExternalResource() {
    override fun before() = resetStorage()
}
