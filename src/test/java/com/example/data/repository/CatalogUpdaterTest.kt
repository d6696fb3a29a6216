/*
 * Checks that CatalogUpdater fetches a catalogue from a local MockWebServer and writes it to the
 * stored file only when the download passes its checks, and that CatalogRepository then reads that
 * file. The catalog helper builds a catalogue document from the bundled asset files, with one
 * material renamed so a downloaded catalogue can be told apart from the assets. Each refresh call
 * builds a new updater aimed at the server and blocks until it returns its success flag.
 */
package com.example.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogUpdaterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    /**
     * The path the tests treat as the updater's stored catalogue; the second test fills it first
     * and expects it untouched.
     */
    private val stored = File(context.filesDir, "mobile-catalog.json")

    @After fun stop() = server.shutdown()

    /** A whole catalogue made of the bundled assets, with one material renamed. */
    private fun catalog(version: Int = 1): String {
        fun asset(name: String) = context.assets.open(name).bufferedReader().use { it.readText() }
        // The new name appears in no asset, so finding it later proves the repository read the
        // downloaded copy.
        val materials = asset("materials.json").replace("Mikroiqtisadiyyat mühazirələri", "Yeni mühazirə")
        return """{"version":$version,"materials":$materials,"curriculum":${asset("curriculum.json")},"compass":${asset("compass.json")}}"""
    }

    private fun refresh() = runBlocking { CatalogUpdater(context, server.url("/mobile-catalog.json").toString()).refresh() }

    @Test
    fun validDownloadIsStoredAndUsedByTheNextRepository() {
        server.enqueue(MockResponse().setBody(catalog()))
        assertTrue(refresh())
        // The updater must ask the server for a fresh copy rather than a cached one.
        assertEquals("no-cache", server.takeRequest().getHeader("Cache-Control"))
        assertTrue(CatalogRepository(context).allMaterials.any { it.name == "Yeni mühazirə" })
    }

    @Test
    fun badDownloadsLeaveTheOldFile() {
        stored.writeText(catalog())
        val old = stored.readText()
        // One character past two million; the test expects this size to be refused both with a
        // Content-Length and as a chunked body, which carries none.
        val big = "x".repeat(2_000_001)
        // Each case must make refresh return false and leave the stored text unchanged: two
        // oversized bodies, broken JSON, a catalogue of version 2, and a valid body behind HTTP
        // 500.
        listOf(
            MockResponse().setBody(big),
            MockResponse().setChunkedBody(Buffer().writeUtf8(big), 65536),
            MockResponse().setBody("{not json"),
            MockResponse().setBody(catalog(version = 2)),
            MockResponse().setResponseCode(500).setBody(catalog()),
        ).forEach {
            server.enqueue(it)
            assertFalse(refresh())
            assertEquals(old, stored.readText())
        }
        // An unusable stored file is ignored: the repository falls back to the assets.
        stored.writeText(catalog(version = 2))
        // The renamed material is only in the catalogue document, so its absence shows the
        // repository skipped the stored version-2 file.
        assertFalse(CatalogRepository(context).allMaterials.any { it.name == "Yeni mühazirə" })
    }
}
