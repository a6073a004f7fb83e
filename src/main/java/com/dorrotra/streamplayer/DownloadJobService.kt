package com.dorrotra.streamplayer

import android.app.job.JobParameters
import android.app.job.JobService
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Runs one scheduled offline download: fetches the stored URL into the partial file, encrypts it
 * with a Keystore key and adds it to My Downloads, reporting each step into [DownloadTransferStore].
 */
class DownloadJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val key = params.extras.getString("key") ?: return false
        val worker = thread(name = "fds-download-${params.jobId}") {
            val failed = runCatching { download(params.jobId, key) }.exceptionOrNull()
            running.remove(params.jobId)
            if (failed != null && !Thread.currentThread().isInterrupted) {
                report(key) { it.copy(phase = TransferPhase.FAILED, message = failed.message ?: "Download failed.", updatedAt = System.currentTimeMillis()) }
            }
            jobFinished(params, false)
        }
        running[params.jobId] = worker
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        running.remove(params.jobId)?.interrupt()
        return false
    }

    private fun current(key: String) = DownloadTransferStore.list(this).firstOrNull { it.key == key }

    /** Updates the stored transfer unless CANCEL got there first (under the coordinator's lock); false once cancelled. */
    private fun report(key: String, update: (DownloadTransfer) -> DownloadTransfer): Boolean = synchronized(ScheduledDownloadCoordinator) {
        val stored = current(key)?.takeIf { it.phase != TransferPhase.CANCELLED } ?: return false
        DownloadTransferStore.put(this, update(stored))
        true
    }

    private fun download(id: Int, key: String) {
        val transfer = current(key) ?: return
        if (transfer.phase == TransferPhase.CANCELLED) return
        val url = DownloadUrlVault(this).get(id) ?: error("The download link is no longer available.")
        val partial = ScheduledDownloadCoordinator.partial(this, transfer).apply { parentFile?.mkdirs() }
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Server error ${response.code}")
            val total = response.body.contentLength()
            val input = CountingInputStream(response.body.byteStream())
            var reported = -1
            partial.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    if (Thread.currentThread().isInterrupted) return
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    val percent = if (total > 0) (input.count * 100 / total).toInt().coerceIn(0, 99) else 0
                    if (percent != reported) {
                        reported = percent
                        if (!report(key) { it.copy(percent = percent, updatedAt = System.currentTimeMillis()) }) return partial.delete().let { }
                    }
                }
            }
        }
        if (!report(key) { it.copy(percent = 99, phase = TransferPhase.PROCESSING, updatedAt = System.currentTimeMillis()) }) return partial.delete().let { }
        val target = File(OfflineDownloadStore.directory(this), "$id.fds")
        partial.inputStream().buffered().use { input ->
            target.outputStream().buffered().use { output -> ChunkedOfflineCipher.encrypt(input, output, OfflineDownloadStore.key()) }
        }
        partial.delete()
        if (current(key)?.phase == TransferPhase.CANCELLED) return target.delete().let { }
        OfflineDownloadStore.add(this, OfflineDownload(id.toString(), transfer.name, transfer.contentKind, transfer.artUrl,
            transfer.extension, target.absolutePath, System.currentTimeMillis(), transfer.adult))
        DownloadUrlVault(this).remove(id)
        DownloadTransferStore.put(this, transfer.copy(percent = 100, phase = TransferPhase.COMPLETE, updatedAt = System.currentTimeMillis()))
    }

    companion object {
        private val running = ConcurrentHashMap<Int, Thread>()
        private val client = OkHttpClient()

        fun isActive(id: Int): Boolean = running.containsKey(id)
    }
}
