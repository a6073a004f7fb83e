/*
 * Checks the download building blocks without any UI: ChunkedOfflineCipher sealing and seeking,
 * OfflineVideoServer range answers, ScheduledDownloadCoordinator refusals and job reuse, and
 * OfflineAccessPolicy freshness rules. The cipher tests share one fixed 32-byte key and one
 * plaintext; encrypted() seals it anew on each call, so every test damages its own copy.
 */
package com.dorrotra.streamplayer

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DownloadRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val key = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
    /**
     * 2 MiB plus 300 bytes: with 1 MiB blocks that is two full chunks and a short tail, and the
     * position-based pattern exposes misplaced bytes.
     */
    private val plain = ByteArray(2 * 1024 * 1024 + 300) { (it * 7 + 3).toByte() }

    private fun encrypted(): ByteArray = ByteArrayOutputStream().also { ChunkedOfflineCipher.encrypt(ByteArrayInputStream(plain), it, key) }.toByteArray()

    private fun decrypt(bytes: ByteArray): ByteArray =
        ByteArrayOutputStream().also { ChunkedOfflineCipher.decrypt(ByteArrayInputStream(bytes), it, key, bytes.size.toLong()) }.toByteArray()

    /**
     * Passes only if decrypt throws one of these exceptions; any returned output fails the test.
     */
    private fun assertRejected(bytes: ByteArray) {
        try {
            decrypt(bytes)
            fail("damaged file was accepted")
        } catch (expected: Exception) {
            assertTrue(expected is IOException || expected is javax.crypto.AEADBadTagException || expected is java.security.GeneralSecurityException)
        }
    }

    @Test
    fun chunkedCipherRoundTripsAndRejectsTamperingReorderingAndTruncation() {
        val sealed = encrypted()
        assertArrayEquals(plain, decrypt(sealed))
        // One byte changed at offset 100, then the last 20 bytes cut off.
        assertRejected(sealed.copyOf().also { it[100] = (it[100] + 1).toByte() })
        assertRejected(sealed.copyOf(sealed.size - 20))
        // Swap the first two full chunks: each authenticates its own index.
        val chunk = 4 + 12 + 1024 * 1024 + 16
        val swapped = sealed.copyOf()
        System.arraycopy(sealed, 12 + chunk, swapped, 12, chunk)
        System.arraycopy(sealed, 12, swapped, 12 + chunk, chunk)
        assertRejected(swapped)
    }

    @Test
    fun seekableReaderReadsAcrossChunkBorders() {
        val file = File(context.cacheDir, "sealed.fds").apply { writeBytes(encrypted()) }
        ChunkedOfflineCipher.SeekableReader(file, key).use { reader ->
            assertEquals(plain.size.toLong(), reader.length)
            val target = ByteArray(64)
            var read = 0
            // 1,048,546 to 1,048,609 crosses the 1 MiB mark at 1,048,576, 30 bytes before and 34
            // after. readAt may return fewer bytes than asked, so the loop advances by what came
            // back.
            val start = 1024 * 1024 - 30L
            while (read < target.size) read += reader.readAt(start + read, target, read, target.size - read)
            assertArrayEquals(plain.copyOfRange(start.toInt(), start.toInt() + 64), target)
        }
    }

    @Test
    fun offlineServerAnswersRangesAndRefusesOnesOutsideTheFile() {
        val file = File(context.cacheDir, "served.fds").apply { writeBytes(encrypted()) }
        OfflineVideoServer(file, key, "webm").use { server ->
            fun get(range: String?) = (URL(server.url).openConnection() as HttpURLConnection).apply { range?.let { setRequestProperty("Range", it) } }
            get(null).let {
                assertEquals(200, it.responseCode)
                assertEquals("video/webm", it.contentType)
                assertEquals(plain.size.toLong(), it.contentLengthLong)
            }
            get("bytes=-10").let {
                assertEquals(206, it.responseCode)
                assertEquals("bytes ${plain.size - 10}-${plain.size - 1}/${plain.size}", it.getHeaderField("Content-Range"))
                assertArrayEquals(plain.copyOfRange(plain.size - 10, plain.size), it.inputStream.readBytes())
            }
            get("bytes=5-").let { assertEquals(plain.size - 5L, it.contentLengthLong) }
            // A start equal to the size lies past the last byte and a multi-range request is
            // refused alike with 416; another file name gets 404.
            assertEquals(416, get("bytes=${plain.size}-").responseCode)
            assertEquals(416, get("bytes=0-1,4-5").responseCode)
            assertEquals(404, (URL(server.url.replace("/video.", "/other.")).openConnection() as HttpURLConnection).responseCode)
        }
    }

    @Test
    fun coordinatorRefusesWhatCannotBeDownloadedAndKeepsARunningTransfer() {
        keystore.AndroidKeyStoreStandIn.install()
        // runCatching turns refusals into results so each message can be compared.
        fun start(entry: MediaEntry) = runCatching { ScheduledDownloadCoordinator.start(context, entry, allowMetered = false) }
        assertEquals("Live channels and radio cannot be downloaded.", start(MediaEntry("1", "TV", "http://127.0.0.1/1.ts", MediaKind.LIVE)).exceptionOrNull()?.message)
        assertEquals("This video has no downloadable HTTP link.", start(MediaEntry("2", "File", "file:///sdcard/a.mp4", MediaKind.MOVIE)).exceptionOrNull()?.message)
        // The uppercase extension and query string must still be recognised as a manifest.
        assertEquals(
            "This provider supplies a streaming manifest, not one downloadable video file.",
            start(MediaEntry("3", "HLS", "http://127.0.0.1/a.M3U8?token=x", MediaKind.MOVIE)).exceptionOrNull()?.message,
        )
        val movie = MediaEntry("4", "Film", "http://127.0.0.1/4.mp4", MediaKind.MOVIE)
        val first = start(movie).getOrThrow()
        // Ids start at 10,000; a second start while queued returns an equal transfer, a start
        // after cancel gets a new id, and only one RUNNING record remains for the entry.
        assertTrue(first.systemId >= 10_000)
        assertEquals("a queued job is reused", first, start(movie).getOrThrow())
        ScheduledDownloadCoordinator.cancel(context, first.key)
        val second = start(movie).getOrThrow()
        assertFalse(second.systemId == first.systemId)
        assertEquals(listOf(TransferPhase.RUNNING), DownloadTransferStore.list(context).map { it.phase })
    }

    @Test
    fun offlineAccessNeedsARecentSignedCache() {
        val hour = 60 * 60 * 1000L
        // Times are in ms, here 1,000 hours; trialEnds is in seconds, hence now / 1000.
        val now = 1_000 * hour
        fun permits(last: Long, signed: Boolean = true, premium: Boolean = false, free: Boolean = true, trial: Boolean = false, trialEnds: Long? = null) =
            OfflineAccessPolicy.permitsDownloads(now, last, signed, premium, free, trial, trialEnds)
        // The window ends between 47 and 49 hours; a last check in the future, an unsigned cache,
        // or neither premium nor free all refuse.
        assertTrue(permits(now - 47 * hour))
        assertFalse(permits(now - 49 * hour))
        assertFalse("a clock behind the last check", permits(now + hour))
        assertFalse(permits(now - hour, signed = false))
        assertTrue(permits(now - hour, premium = true, free = false))
        assertFalse(permits(now - hour, free = false))
        // A trial passes with an end 60 s ahead and refuses with none.
        assertTrue(permits(now - hour, trial = true, trialEnds = now / 1000 + 60))
        assertFalse(permits(now - hour, trial = true, trialEnds = null))
    }
}
