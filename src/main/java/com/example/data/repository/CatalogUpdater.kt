/*
 * Fetches a JSON catalog over HTTP and replaces the app's stored copy only when the download fits
 * the size cap, decodes and passes isUsable(). refresh runs the blocking OkHttp call on the IO
 * dispatcher and buffers the whole body in memory. Only after that check does it write the exact
 * downloaded bytes through AtomicFile, so a failed write keeps the previous file.
 */
package com.example.data.repository

import android.content.Context
import android.util.AtomicFile
import com.example.data.model.MobileCatalogJson
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

class CatalogUpdater(
    private val context: Context,
    // The setting `unec.catalog.url` (a system property) points the download elsewhere, e.g. at this machine in tests.
    private val catalogUrl: String = System.getProperty("unec.catalog.url", CATALOG_URL),
) {
    /**
     * Redirects are not followed, so a 3xx reply counts as unsuccessful and refresh returns false.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(false)
        .build()
    /**
     * Unknown keys are ignored, so extra catalog fields don't fail the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // Downloads the catalog (capped at 2 MB), validates it and stores it atomically.
    // Any failure along the way yields false.
    suspend fun refresh(): Boolean = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(catalogUrl)
            .header("Cache-Control", "no-cache")
            .build()
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext false
                val responseBody = response.body ?: return@withContext false
                // contentLength() is -1 when the length is not declared, which passes this check;
                // the read loop still enforces the cap.
                val declared = responseBody.contentLength()
                if (declared > CatalogRepository.MAX_CATALOG_BYTES) return@withContext false
                // Read capped bytes before JSON decoding. Validate the complete
                // snapshot first; an invalid or oversized transfer never touches
                // the stored catalog file.
                val body = responseBody.byteStream().use { input ->
                    val stream = ByteArrayOutputStream()
                    val buffer = ByteArray(8192)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        total += read
                        // The cap is checked before writing each chunk, so a body one byte over
                        // the limit fails on the chunk that crosses it.
                        if (total > CatalogRepository.MAX_CATALOG_BYTES) return@withContext false
                        stream.write(buffer, 0, read)
                    }
                    stream.toByteArray()
                }
                // Malformed JSON throws and the outer catch turns it into false.
                val decoded = json.decodeFromString<MobileCatalogJson>(String(body, Charsets.UTF_8))
                if (!decoded.isUsable()) return@withContext false
                val target = File(context.filesDir, "mobile-catalog.json")
                val atomic = AtomicFile(target)
                // finishWrite commits the new content; failWrite discards it and leaves the old
                // file in place.
                val out = atomic.startWrite()
                try {
                    out.write(body)
                    atomic.finishWrite(out)
                    true
                } catch (error: Exception) {
                    atomic.failWrite(out)
                    // Rethrown so the outer catch returns false.
                    throw error
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private const val CATALOG_URL = "https://catalog-host.example/data/mobile-catalog.json"
    }
}
