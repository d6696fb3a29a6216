/*
 * Serves a canned channel page and then an HTTP 500 from MockWebServer to drive `MainViewModel`'s
 * news state through the first load, a failed refresh and the updates sheet. The responses are
 * consumed in queue order, one per request.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.CatalogRepository
import androidx.lifecycle.viewModelScope
import com.example.data.repository.NewsRepository
import kotlinx.coroutines.cancel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelTest {
    @Test
    fun newsRefreshFailureAndUpdatesSheet() = MockWebServer().use { server ->
        val app: Application = ApplicationProvider.getApplicationContext()
        // The first request gets two posts whose ids come from the number after the slash in
        // `data-post`, and they are expected newest first, as 7 then 5.
        server.enqueue(MockResponse().setBody(
            """<div data-post="ch/5"><div class="tgme_widget_message_text">Welcome</div></div>
               <div data-post="ch/7"><div class="tgme_widget_message_text">New timetable</div></div>"""
        ))
        // The second queued response answers the explicit refresh.
        server.enqueue(MockResponse().setResponseCode(500))
        // The test makes no load call of its own, so building the view model is what starts the
        // first fetch.
        val vm = MainViewModel(CatalogRepository(app), NewsRepository(server.url("/s/ch").toString()), freshStudyRepository(app))
        idleUntil { !vm.newsState.value.isLoading }
        assertEquals(listOf(7L, 5L), vm.newsState.value.posts.map { it.id })

        vm.refreshTelegramNews()
        idleUntil { vm.newsState.value.error != null }
        assertEquals("HTTP 500", vm.newsState.value.error)
        // A failed refresh sets the error text but keeps the posts from the earlier load.
        assertEquals(listOf(7L, 5L), vm.newsState.value.posts.map { it.id })

        vm.openUpdatesSheet()
        assertTrue(vm.showUpdatesSheet.value)
        // Opening the sheet eventually stores the highest post id, 7, as seen, and this happens
        // asynchronously.
        idleUntil { vm.prefsState.value.seenTgMaxId == 7L }
        vm.viewModelScope.cancel()
    }
}
