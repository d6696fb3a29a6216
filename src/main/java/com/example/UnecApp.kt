/*
 * Holds the process-wide state that the screens share: an IO coroutine scope, one repository
 * instance of each kind, and a ViewModel factory that hands those same repositories to every
 * ViewModel it builds. Offline preparation is a lazily started Deferred. The first call to
 * prepareOffline starts it, and every later call awaits the same result. That job builds the
 * catalogue index, registers the timer notification channel and, if a network is present, starts a
 * catalogue refresh that runs on its own. PDFBox resources are set up in onCreate, before any
 * screen exists.
 */
package com.example

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.initializer
import com.example.data.local.AppDatabase
import com.example.data.local.PreferencesManager
import com.example.data.repository.CatalogRepository
import com.example.data.repository.CatalogUpdater
import com.example.data.repository.NewsRepository
import com.example.data.repository.StudyRepository
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.TestsViewModel
import com.example.ui.viewmodel.TimerViewModel
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UnecApp : Application() {

    /**
     * SupervisorJob keeps one failed child, such as a failed refresh, from cancelling the scope or
     * its other coroutines.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Singletons used by the ViewModels.
    internal val catalogRepository by lazy { CatalogRepository(this) }
    private val newsRepository by lazy { NewsRepository() }
    private val studyRepository by lazy {
        StudyRepository(AppDatabase.getInstance(this), PreferencesManager(this))
    }

    /**
     * One-time offline preparation, started on first access: builds the offline catalogue index,
     * makes sure the timer notification channel exists, and starts a background catalogue refresh
     * when a network is available.
     */
    private val offlineReady: Deferred<Unit> by lazy {
        // A failure here is stored in the Deferred and is rethrown to every caller of
        // prepareOffline; the work does not run again.
        appScope.async {
            catalogRepository.prepareOfflineIndex()
            createNotificationChannel()
            val connectivityManager = getSystemService(ConnectivityManager::class.java)
            // This checks only that a default network exists, not that it can reach the internet.
            if (connectivityManager?.activeNetwork != null) {
                // This is launched on appScope rather than as a child of async, so offlineReady
                // completes without waiting for the refresh.
                appScope.launch {
                    CatalogUpdater(this@UnecApp).refresh()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // pdfbox-android loads its fonts and resources through this Context (PdfTextExtractor).
        PDFBoxResourceLoader.init(this)
    }

    /**
     * Each ViewModel class maps to its initializer, so the three ViewModels receive the same
     * lazily built repository objects.
     */
    val viewModelFactory: ViewModelProvider.Factory by lazy {
        InitializerViewModelFactoryBuilder().apply {
            initializer { MainViewModel(catalogRepository, newsRepository, studyRepository) }
            initializer { TestsViewModel(this@UnecApp, catalogRepository, newsRepository, studyRepository) }
            initializer { TimerViewModel(this@UnecApp, studyRepository) }
        }.build()
    }

    /** Suspends until first-launch offline prep has completed. Safe to call multiple times. */
    suspend fun prepareOffline() {
        offlineReady.await()
    }

    /**
     * Android treats a repeated call with the same channel ID as an update of the name and
     * description, so calling this again is harmless.
     */
    internal fun createNotificationChannel() {
        val channel = NotificationChannel(
            TIMER_CHANNEL_ID,
            getString(R.string.timer_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = getString(R.string.timer_channel_desc)
        }
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    companion object {
        const val TIMER_CHANNEL_ID = "timer_alerts"
    }
}
