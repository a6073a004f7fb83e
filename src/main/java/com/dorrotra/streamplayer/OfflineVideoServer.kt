/*
 * Serves one file's bytes over local HTTP so a player can stream it, reading through a seekable
 * reader opened with the given key. A daemon accept thread takes each connection and passes it to
 * a four-thread pool. There serve checks the method and the random token path, parses at most one
 * byte range and streams that span in 64 KiB chunks. All threads share the volatile closed flag
 * and the set of live sockets. Build the server, hand url to the player, and call close when
 * playback ends.
 */
package com.dorrotra.streamplayer

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import javax.crypto.SecretKey

import kotlin.concurrent.thread
import kotlin.text.Charsets

class OfflineVideoServer(file: File, key: SecretKey, extension: String) : Closeable {
    private val reader = ChunkedOfflineCipher.SeekableReader(file, key)
    /**
     * Port 0 lets the system pick a free port, which url reads back; the backlog is four pending
     * connections.
     */
    private val server = ServerSocket(0, 4, InetAddress.getByName(""))
    /**
     * Every live socket is tracked so close can close it and unblock a worker stuck in a read or
     * write.
     */
    private val clients = Collections.newSetFromMap(ConcurrentHashMap<Socket, Boolean>())
    private val workers = Executors.newFixedThreadPool(4) { Thread(it, "fds-offline-video-client").apply { isDaemon = true } }
    private val token = UUID.randomUUID().toString().replace("-", "")
    /**
     * The extension is reduced to letters and digits and cut to five characters, so "m.k-v!" gives
     * "mkv"; an empty result falls back to "mp4".
     */
    private val path = "/$token/video.${extension.filter(Char::isLetterOrDigit).take(5).ifBlank { "mp4" }}"
    @Volatile private var closed = false

    val url = "http://127.0.0.1:${server.localPort}$path"

    /**
     * Matches the raw extension in lowercase, so it must come without a dot: ".mp4" falls to
     * application/octet-stream.
     */
    private val contentType = when (extension.lowercase(Locale.ROOT)) {
        "mp4", "m4v" -> "video/mp4"
        "mkv" -> "video/x-matroska"
        "webm" -> "video/webm"
        "avi" -> "video/x-msvideo"
        "ts" -> "video/mp2t"
        "mov" -> "video/quicktime"
        else -> "application/octet-stream"
    }

    /**
     * Any error from accept is swallowed and the loop tries again, unless closed is set, which
     * ends the thread.
     */
    private val acceptThread = thread(isDaemon = true, name = "fds-offline-video") {
        while (!closed) {
            try {
                val client = server.accept()
                // The socket is registered before closed is checked, so a close racing with accept
                // either sees it in the set or this check closes it.
                clients.add(client)
                // A connection that the closing listener still took is closed, not left without an answer.
                if (closed) return@thread client.close()
                workers.execute {
                    // A failing client only ends its own connection.
                    try {
                        client.use { serve(it) }
                    } catch (_: Exception) {
                    } finally {
                        clients.remove(client)
                    }
                }
            } catch (_: SocketException) {
                if (closed) return@thread
            } catch (_: Exception) {
                if (closed) return@thread
            }
        }
    }

    private fun serve(socket: Socket) {
        socket.soTimeout = 15_000
        val input = BufferedInputStream(socket.getInputStream())
        val output = socket.getOutputStream()
        val request = readLine(input) ?: return
        val parts = request.split(' ')
        // A request line such as "GET /token/video.mp4 HTTP/1.1" must match the path exactly; a
        // query string or another method gets a 404.
        if (parts.size < 3 || parts[1] != path || parts[0] !in listOf("GET", "HEAD")) {
            writeHeaders(output, "404 Not Found", 0); return
        }
        var rangeHeader: String? = null
        while (true) {
            val line = readLine(input) ?: return
            if (line.isEmpty()) break
            // Only the Range header is kept, and a later one overwrites an earlier one.
            if (line.startsWith("Range:", ignoreCase = true)) rangeHeader = line.substringAfter(':').trim()
        }
        val size = reader.length
        val range = parseRange(rangeHeader, size)
        // An empty file answers 416 even without a Range header.
        if (range == null || size == 0L) {
            writeHeaders(output, "416 Range Not Satisfiable", 0, "Content-Range: bytes */$size\r\n"); return
        }
        val (start, end) = range
        val responseLength = end - start + 1
        // With no Range the full file goes out as 200; "bytes=100-" on 1000 bytes gives 206 with
        // Content-Range bytes 100-999/1000 and length 900.
        val responseCode = if (rangeHeader == null) "200 OK" else "206 Partial Content"
        val extra = if (rangeHeader == null) "" else "Content-Range: bytes $start-$end/$size\r\n"
        writeHeaders(output, responseCode, responseLength, extra)
        if (parts[0] == "HEAD") return
        var position = start
        val buffer = ByteArray(64 * 1024)
        while (position <= end && !closed) {
            val wanted = minOf(buffer.size.toLong(), end - position + 1).toInt()
            val read = reader.readAt(position, buffer, 0, wanted)
            // Content-Length has already been sent, so a short read aborts the connection instead
            // of sending fewer bytes.
            if (read <= 0) throw IOException("Offline video ended early.")
            output.write(buffer, 0, read)
            position += read
        }
        output.flush()
    }

    private fun writeHeaders(output: OutputStream, status: String, length: Long, extra: String = "") {
        // Extra must end in CRLF; the final CRLF is the blank line that ends the headers.
        val response = "HTTP/1.1 $status\r\nContent-Length: $length\r\nContent-Type: $contentType\r\nAccept-Ranges: bytes\r\nCache-Control: no-store\r\nConnection: close\r\n$extra\r\n"
        output.write(response.toByteArray(Charsets.US_ASCII))
    }

    /**
     * Reads one byte at a time, ends at LF and drops a trailing CR; end of stream gives null, even
     * partway through a line.
     */
    private fun readLine(input: BufferedInputStream): String? {
        val bytes = ByteArrayOutputStream()
        while (bytes.size() < 8192) {
            val byteValue = input.read()
            if (byteValue < 0) return null
            if (byteValue == '\n'.code) return bytes.toString(Charsets.US_ASCII.name()).trimEnd('\r')
            bytes.write(byteValue)
        }
        throw IOException("HTTP header is too long.")
    }

    /**
     * For size 1000: "bytes=-200" gives 800..999, "bytes=-5000" gives 0..999, "bytes=500-2000"
     * gives 500..999, and "bytes=1000-" or a list with commas gives null.
     */
    private fun parseRange(header: String?, size: Long): Pair<Long, Long>? {
        if (size <= 0) return null
        if (header == null) return 0L to size - 1
        if (!header.startsWith("bytes=", ignoreCase = true) || ',' in header) return null
        val rangeParts = header.substringAfter('=').split('-', limit = 2)
        if (rangeParts.size != 2) return null
        if (rangeParts[0].isEmpty()) {
            val suffix = rangeParts[1].toLongOrNull() ?: return null
            if (suffix <= 0) return null
            return (size - suffix).coerceAtLeast(0) to size - 1
        }
        val start = rangeParts[0].toLongOrNull() ?: return null
        val end = if (rangeParts[1].isEmpty()) size - 1 else rangeParts[1].toLongOrNull()?.coerceAtMost(size - 1) ?: return null
        if (start !in 0..<size || end < start) return null
        return start to end
    }

    override fun close() {
        if (closed) return
        // Closing the listener makes the blocked accept throw, and the flag then ends the loop;
        // client sockets and workers are stopped before the reader they use is closed.
        closed = true
        server.close()
        clients.forEach { runCatching { it.close() } }
        workers.shutdownNow()
        reader.close()
        acceptThread.interrupt()
    }
}
