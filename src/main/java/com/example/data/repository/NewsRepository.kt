package com.example.data.repository

import com.example.data.model.TelegramPost
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Plain downloads of the latest posts from a Telegram channel's public web preview
 * (`t.me/s/<channel>`) and of question-bank PDFs.
 */
class NewsRepository(
    // The setting `unec.news.url` (a system property) points the channel elsewhere, e.g. at this machine in tests.
    private val channelUrl: String = System.getProperty("unec.news.url", CHANNEL_URL),
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /** Posts of the preview page, newest first; a failed request or a page without posts fails. */
    suspend fun fetchLatestTelegramPosts(): Result<List<TelegramPost>> =
        downloadBytes(channelUrl).mapCatching { bytes ->
            parsePosts(String(bytes, Charsets.UTF_8)).ifEmpty { throw IOException("No posts") }
        }

    suspend fun downloadBytes(url: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        runCatching {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body?.bytes() ?: throw IOException("Empty body")
            }
        }
    }

    companion object {
        private const val CHANNEL_URL = "https://t.me/s/example_updates"

        private val TEXT_REGEX = Regex(
            """class="tgme_widget_message_text[^"]*"[^>]*>(.*?)</div>""",
            RegexOption.DOT_MATCHES_ALL,
        )
        private val DATE_REGEX = Regex("""<time[^>]*datetime="([^"]+)"""")

        /** Each message block starts at its `data-post="channel/id"` attribute. */
        fun parsePosts(html: String): List<TelegramPost> =
            html.split("data-post=\"").drop(1).mapNotNull { block ->
                val post = block.substringBefore('"')
                val id = post.substringAfterLast('/').toLongOrNull() ?: return@mapNotNull null
                val text = TEXT_REGEX.find(block)?.groupValues?.get(1)?.let(::htmlToText).orEmpty()
                if (text.isBlank()) return@mapNotNull null
                TelegramPost(
                    id = id,
                    text = text,
                    url = "https://t.me/$post",
                    date = DATE_REGEX.find(block)?.groupValues?.get(1).orEmpty(),
                )
            }.distinctBy { it.id }.sortedByDescending { it.id }

        private fun htmlToText(html: String): String = html
            .replace(Regex("(?i)<br\\s*/?>"), "\n")
            .replace(Regex("<[^>]+>"), "")
            .replace(Regex("&#(\\d+);")) { String(Character.toChars(it.groupValues[1].toInt())) }
            .replace("&quot;", "\"").replace("&nbsp;", " ")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
            .trim()
    }
}
