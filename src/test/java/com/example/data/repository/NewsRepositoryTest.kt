/*
 * Tests NewsRepository against HTML pages built like a Telegram channel's public web view and
 * served by a local MockWebServer. The post helper makes one message block holding a data-post id,
 * an optional body and a link whose time tag gives the date. Parsing must keep only posts with
 * text, newest first, with markup stripped, and every network or parse failure must come back as a
 * failed Result rather than a thrown exception.
 */
package com.example.data.repository

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NewsRepositoryTest {
    private val server = MockWebServer()
    private val repo = NewsRepository(server.url("/s/example_updates").toString())

    @After fun stop() = server.shutdown()

    /**
     * The anchor's href becomes the post's url and the time tag's datetime its date, as the
     * assertions below expect.
     */
    private fun post(id: Int, body: String, date: String) = """
        <div class="tgme_widget_message js-widget_message" data-post="example_updates/$id" data-view="x">
          $body
          <a class="tgme_widget_message_date" href="https://t.me/example_updates/$id"><time datetime="$date" class="time">10:00</time></a>
        </div>"""

    @Test
    fun parsesPostsNewestFirst() {
        val page = "<html><body>" +
            post(41, """<div class="tgme_widget_message_text js-message_text" dir="auto">Imtahan <b>cədvəli</b><br/>A &amp; B &#8211; ok</div>""", "2025-10-01T09:00:00+00:00") +
            post(42, """<div class="tgme_widget_message_photo_wrap"></div>""", "2025-10-02T09:00:00+00:00") +
            post(43, """<div class="tgme_widget_message_text js-message_text" dir="auto">Yeni materiallar</div>""", "2025-10-03T09:00:00+00:00") +
            "</body></html>"
        server.enqueue(MockResponse().setBody(page))
        val posts = runBlocking { repo.fetchLatestTelegramPosts() }.getOrThrow()
        // Post 42 has only a photo wrapper and no text block, so it is dropped; 43 comes before
        // 41.
        assertEquals(listOf(43L, 41L), posts.map { it.id })
        // The b tags are removed, the br becomes a newline and the entities decode to an ampersand
        // and an en dash.
        assertEquals("Imtahan cədvəli\nA & B – ok", posts[1].text)
        assertEquals("https://t.me/example_updates/43", posts[0].url)
        assertEquals("2025-10-03T09:00:00+00:00", posts[0].date)
    }

    @Test
    fun failuresAreResultsNotExceptions() {
        // The three queued responses are used in order: the 404 fails the first fetch, the page
        // with no posts fails the second, and the PDF bytes answer downloadBytes.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("<html>no posts</html>"))
        server.enqueue(MockResponse().setBody("%PDF-1.4"))
        runBlocking {
            assertTrue(repo.fetchLatestTelegramPosts().isFailure)
            assertTrue(repo.fetchLatestTelegramPosts().isFailure)
            val pdfUrl = server.url("/a.pdf").toString()
            assertArrayEquals("%PDF-1.4".toByteArray(), repo.downloadBytes(pdfUrl).getOrThrow())
            // Once the server is gone the connection fails, and downloadBytes must report it as a
            // failure.
            server.shutdown()
            assertTrue(repo.downloadBytes(pdfUrl).isFailure)
        }
    }
}
