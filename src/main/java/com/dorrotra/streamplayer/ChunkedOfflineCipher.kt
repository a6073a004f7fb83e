/*
 * Encrypts a stream into a chunked file and reads it back either in one pass or at random
 * positions. The file holds an eight-byte marker and a 4-byte chunk size, then records of a 4-byte
 * plaintext length, a 12-byte IV and length plus 16 bytes of ciphertext and tag, ended by a zero
 * length. encrypt writes that layout and decrypt unpacks it sequentially. SeekableReader indexes
 * the records once and decrypts only the chunks a read touches, and all three paths bind each
 * chunk's index as additional authenticated data through runGcm.
 */
package com.dorrotra.streamplayer

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlin.math.min

/**
 * Stores offline media as independently authenticated AES/GCM chunks inside one regular file, so
 * it can be read at random positions. Every chunk has a fresh IV and authenticates its index, so
 * truncation, reordering, or tampering is rejected.
 */
internal object ChunkedOfflineCipher {
    private val magic = byteArrayOf('F'.code.toByte(), 'D'.code.toByte(), 'S'.code.toByte(), 'C'.code.toByte(), 'H'.code.toByte(), '2'.code.toByte(), '\r'.code.toByte(), '\n'.code.toByte())
    private const val chunkBytes: Int = 1024 * 1024
    private const val ivBytes = 12
    private const val tagBytes = 16
    private const val headerBytes = 12L // magic + plaintext chunk size
    private const val keystoreSliceBytes = 64 * 1024 // Bounds the input of each cipher update call.
    private fun runGcm(cipher: Cipher, data: ByteArray, offset: Int, length: Int, expectedOutputBytes: Int): ByteArray {
        // Feeds the cipher in bounded slices, then checks that the whole output (including the tag
        // when encrypting) was produced.
        val output = ByteArrayOutputStream(expectedOutputBytes)
        var position = offset
        val end = offset + length
        while (position < end) {
            val bytesInOperation = min(keystoreSliceBytes, end - position)
            val produced = cipher.update(data, position, bytesInOperation)
            if (produced != null) output.write(produced)
            position += bytesInOperation
        }
        val finalBytes = cipher.doFinal()
        if (finalBytes != null) output.write(finalBytes)
        // Encrypting 1,048,576 bytes must yield 1,048,592 bytes including the tag, and decrypting
        // must yield exactly the plaintext length; any other size is reported as unsupported
        // rather than returned.
        if (output.size() != expectedOutputBytes) {
            throw IOException("Offline video encryption is not supported correctly on this device.")
        }
        return output.toByteArray()
    }


    /**
     * Consumes up to eight bytes from the stream; a stream that ends earlier returns false instead
     * of throwing.
     */
    fun hasHeader(input: InputStream): Boolean {
        val found = ByteArray(magic.size)
        var total = 0
        while (total < found.size) {
            val read = input.read(found, total, found.size - total)
            if (read < 0) return false
            total += read
        }
        return found.contentEquals(magic)
    }

    fun encrypt(input: InputStream, output: OutputStream, key: SecretKey, onChunk: (Long) -> Unit = {}) {
        val out = DataOutputStream(output)
        out.write(magic)
        out.writeInt(chunkBytes)
        val plain = ByteArray(chunkBytes)
        var plainTotal = 0L
        var index = 0L
        do {
            var read = 0
            // Fills the buffer completely unless the stream ends, looping again over reads that
            // return 0. Every chunk except the last therefore holds exactly chunkBytes, which
            // SeekableReader relies on to find a chunk by division.
            while (read < plain.size) {
                val count = input.read(plain, read, plain.size - read)
                if (count < 0) break
                if (count != 0) read += count
            }
            // An input that is an exact multiple of the chunk size stops here on the following
            // pass, and an empty input writes only the header and the terminator.
            if (read == 0) break
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            // The index goes in as an 8-byte big-endian counter, so decrypt and readAt must supply
            // the same number for each record.
            cipher.updateAAD(ByteBuffer.allocate(8).putLong(index).array())
            val iv = cipher.iv
            if (iv.size != ivBytes) error("Unexpected offline encryption IV.")
            val ciphertext = runGcm(cipher, plain, 0, read, read + tagBytes)
            out.writeInt(read)
            out.write(iv)
            out.write(ciphertext)
            plainTotal += read
            index++
            onChunk(plainTotal)
        } while (read >= plain.size)
        out.writeInt(0)
        out.flush()
    }

    fun decrypt(input: InputStream, output: OutputStream, key: SecretKey, encryptedBytes: Long, onChunk: (Int) -> Unit = {}) {
        val input = DataInputStream(input)
        val found = ByteArray(magic.size)
        input.readFully(found)
        // A header with a different chunk size is rejected, since record lengths are checked
        // against chunkBytes.
        if (!found.contentEquals(magic) || input.readInt() != chunkBytes) throw IOException("Offline video format is damaged.")
        var index = 0L
        var readTotal = 12L
        while (true) {
            val length = input.readInt()
            readTotal += 4L
            if (length == 0) break
            if (length !in 1..chunkBytes) throw IOException("Offline video chunk is damaged.")
            val iv = ByteArray(ivBytes)
            input.readFully(iv)
            val ciphertext = ByteArray(length + tagBytes)
            input.readFully(ciphertext)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
            cipher.updateAAD(ByteBuffer.allocate(8).putLong(index).array())
            output.write(runGcm(cipher, ciphertext, 0, ciphertext.size, length))
            // readTotal counts the 12 header bytes plus 4 + 12 + length + 16 for each record. For
            // a 2,097,232-byte file of two full chunks, the first record brings it to 1,048,620,
            // which reports 50; progress stays capped at 99 until the trailing-data check passes.
            readTotal += ivBytes + ciphertext.size
            index++
            if (encryptedBytes > 0L) onChunk((readTotal * 100L / encryptedBytes).toInt().coerceIn(0, 99))
        }
        if (input.read() != -1) throw IOException("Offline video has trailing data.")
        output.flush()
        onChunk(100)
    }

    /**
     * Opens the file for reading and throws from the constructor, after closing it, when the chunk
     * layout is damaged or incomplete. Reads are synchronized because they share the file pointer
     * and a one-chunk plaintext cache.
     */
    class SeekableReader(file: File, private val key: SecretKey) : AutoCloseable {
        /**
         * plainOffset is the chunk's first byte in the decrypted media, and encryptedOffset points
         * at its IV, just past the length field.
         */
        private data class Chunk(val plainOffset: Long, val length: Int, val encryptedOffset: Long)
        private val raw = RandomAccessFile(file, "r")
        private val chunks: List<Chunk>
        val length: Long
        private var cachedIndex = -1
        private var cachedPlain = ByteArray(0)

        init {
            try {
            val header = ByteArray(magic.size)
            raw.readFully(header)
            if (!header.contentEquals(magic) || raw.readInt() != chunkBytes) throw IOException("Offline video format is damaged.")
            val built = ArrayList<Chunk>()
            var offset = headerBytes
            var total = 0L
            var complete = false
            // Walks only the length fields, seeking from record to record without decrypting, so
            // opening costs one small read per chunk; at least 4 bytes must remain to read a
            // length.
            while (!complete && offset <= raw.length() - 4L) {
                raw.seek(offset)
                val chunkLength = raw.readInt()
                if (chunkLength == 0) {
                    // A zero length counts as the end only when it occupies the last four bytes of
                    // the file.
                    complete = offset + 4L == raw.length()
                    if (!complete) throw IOException("Offline video has trailing data.")
                    break
                }
                if (chunkLength !in 1..chunkBytes) throw IOException("This download was saved incorrectly. Delete it and download it again.")
                val next = offset + 4L + ivBytes + chunkLength + tagBytes
                // Requiring room for a terminator after the record rejects a file cut off inside a
                // record or right after one.
                if (next > raw.length() - 4L) throw IOException("Offline video is incomplete.")
                built.add(Chunk(total, chunkLength, offset + 4L))
                total += chunkLength
                offset = next
            }
            if (!complete) throw IOException("Offline video is incomplete.")
            chunks = built
            this.length = total
            } catch (t: Exception) {
                raw.close()
                throw t
            }
        }

        @Synchronized
        fun readAt(position: Long, target: ByteArray, offset: Int, count: Int): Int {
            require(position >= 0L && offset >= 0 && count >= 0 && offset <= target.size - count)
            if (count == 0) return 0
            if (position >= length) return -1
            var remaining = minOf(count.toLong(), length - position).toInt()
            var copied = 0
            var absolute = position
            while (remaining > 0) {
                // Division works only because every chunk but the last is full. For position
                // 1,572,864 it gives index 1, and the check below catches any index that disagrees
                // with the stored offsets.
                val index = (absolute / chunkBytes).toInt()
                val chunk = chunks.getOrNull(index) ?: throw IOException("Offline video index is damaged.")
                if (absolute < chunk.plainOffset || absolute >= chunk.plainOffset + chunk.length) throw IOException("Offline video index is damaged.")
                // Only the last decrypted chunk is kept, so sequential reads decrypt each chunk
                // once, while reads alternating between two chunks decrypt again on every switch.
                if (cachedIndex != index) {
                    raw.seek(chunk.encryptedOffset)
                    val iv = ByteArray(ivBytes)
                    raw.readFully(iv)
                    val ciphertext = ByteArray(chunk.length + tagBytes)
                    raw.readFully(ciphertext)
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
                    cipher.updateAAD(ByteBuffer.allocate(8).putLong(index.toLong()).array())
                    cachedPlain = runGcm(cipher, ciphertext, 0, ciphertext.size, chunk.length)
                    cachedIndex = index
                }
                val within = (absolute - chunk.plainOffset).toInt()
                // A read that spans a boundary copies the rest of this chunk and loops into the
                // next; in the example above, within is 524,288.
                val n = minOf(remaining, chunk.length - within)
                cachedPlain.copyInto(target, offset + copied, within, within + n)
                copied += n
                remaining -= n
                absolute += n
            }
            return copied
        }

        @Synchronized
        override fun close() {
            cachedPlain = ByteArray(0)
            raw.close()
        }
    }
}
