/*
 * Starts, cancels and recovers offline downloads by pairing each DownloadTransfer record in
 * DownloadTransferStore with a JobScheduler job whose id is the transfer's systemId. The source
 * URL is kept in DownloadUrlVault under that same id, while the job extras carry only the transfer
 * key. Every public operation synchronizes on this object, so its reads and writes on the store,
 * the vault and the scheduler do not interleave with another call's.
 */
package com.dorrotra.streamplayer

import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import java.io.File
import java.util.Locale
import kotlin.random.Random

internal object ScheduledDownloadCoordinator {
    private fun scheduler(context: Context): JobScheduler =
        context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    /**
     * The path comes from systemId, not from tempName; for example, systemId 12345 gives
     * filesDir/offline_pending/12345.part.
     */
    fun partial(context: Context, transfer: DownloadTransfer): File =
        File(context.filesDir, "offline_pending/${transfer.systemId}.part")

    fun start(context: Context, item: MediaEntry, allowMetered: Boolean): DownloadTransfer = synchronized(this) {
        require(!item.kind.isLiveLike()) { "Live channels and radio cannot be downloaded." }
        val url = item.streamUrl.trim()
        require(url.startsWith("http://", true) || url.startsWith("https://", true)) {
            "This video has no downloadable HTTP link."
        }
        val path = url.substringBefore('?').lowercase(Locale.ROOT)
        require(!path.endsWith(".m3u8") && !path.endsWith(".mpd")) {
            "This provider supplies a streaming manifest, not one downloadable video file."
        }
        // One transfer per kind and id pair: a repeated start for the same item finds and replaces
        // the earlier record.
        val key = "${item.kind}:${item.id}"
        val existing = DownloadTransferStore.list(context).firstOrNull { it.key == key }
        // Keep a transfer whose job is still running or queued
        if (
            existing != null &&
            existing.phase in setOf(TransferPhase.RUNNING, TransferPhase.PROCESSING) &&
            existing.systemId >= 0L
        ) {
            // Ids are always created from an Int, so this narrowing keeps the value.
            val id = existing.systemId.toInt()
            if (DownloadJobService.isActive(id) ||
                scheduler(context).allPendingJobs.any { it.id == id }
            ) return existing
        }
        // Any older job and its vault URL are dropped before a new random id is chosen, so no
        // stale job is left running under the old id.
        if (existing?.systemId != null && existing.systemId >= 0L) {
            scheduler(context).cancel(existing.systemId.toInt())
            DownloadUrlVault(context).remove(existing.systemId.toInt())
        }
        if (existing?.tempName?.isNotBlank() == true) partial(context, existing).delete()
        // Every stored id counts as taken, and candidates are drawn from 10000 up to Int.MAX_VALUE
        // - 1 until one is unused.
        val usedIds = DownloadTransferStore.list(context).map { it.systemId.toInt() }.toSet()
        val systemId = generateSequence { Random.nextInt(10_000, Int.MAX_VALUE) }.first { candidate ->
            candidate !in usedIds
        }
        val tempName = "$systemId.part"
        val transfer = DownloadTransfer(
            key = key,
            name = item.name,
            percent = 0,
            phase = TransferPhase.RUNNING,
            message = null,
            updatedAt = 0L,
            systemId = systemId.toLong(),
            tempName = tempName,
            contentId = item.id,
            contentKind = item.kind,
            artUrl = item.imageUrl,
            extension = item.container,
            adult = item.isAdultContent(),
            allowMetered = allowMetered
        )
        // The vault and store are written before scheduling, so the job exists only once its URL
        // and record are in place.
        DownloadUrlVault(context).put(systemId, url)
        DownloadTransferStore.put(context, transfer)
        // On failure the vault entry is removed and the record is kept as FAILED, so the UI can
        // offer a retry; the caller then gets an IllegalStateException instead of the transfer.
        if (!schedule(context, transfer, allowMetered)) {
            DownloadUrlVault(context).remove(systemId)
            DownloadTransferStore.put(
                context,
                transfer.copy(
                    phase = TransferPhase.FAILED,
                    message = "Android could not schedule the download. Tap to retry."
                )
            )
            error("Android could not schedule the download")
        }
        transfer
    }

    fun cancel(context: Context, key: String) = synchronized(this) {
        // An unknown key is ignored. The record is marked CANCELLED before the job is stopped, and
        // the notification is cancelled under the same id as the job.
        val transfer = DownloadTransferStore.list(context).firstOrNull { it.key == key } ?: return@synchronized
        DownloadTransferStore.put(
            context,
            transfer.copy(
                phase = TransferPhase.CANCELLED,
                updatedAt = System.currentTimeMillis()
            )
        )
        if (transfer.systemId >= 0L) {
            scheduler(context).cancel(transfer.systemId.toInt())
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .cancel(transfer.systemId.toInt())
            DownloadUrlVault(context).remove(transfer.systemId.toInt())
        }
        if (transfer.tempName.isNotBlank()) partial(context, transfer).delete()
    }

    /**
     * Checks each RUNNING or PROCESSING record: a negative id or a job that is neither active nor
     * pending ends as FAILED, unless it can be rescheduled.
     */
    fun recover(context: Context) = synchronized(this) {
        DownloadTransferStore.list(context).filter {
            it.phase == TransferPhase.RUNNING || it.phase == TransferPhase.PROCESSING
        }.forEach { stored ->
            if (stored.systemId < 0L) {
                DownloadTransferStore.put(
                    context,
                    stored.copy(
                        phase = TransferPhase.FAILED,
                        message = "Previous download was interrupted. Tap to retry."
                    )
                )
                return@forEach
            }
            val id = stored.systemId.toInt()
            when {
                DownloadJobService.isActive(id) -> Unit
                scheduler(context).allPendingJobs.any { it.id == id } -> Unit
                // Rescheduling is tried only below Android 14 and only while the URL is still in
                // the vault; on Android 14 and later such records are always marked FAILED.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                    DownloadUrlVault(context).get(id) != null &&
                    schedule(context, stored, stored.allowMetered) -> Unit
                else -> DownloadTransferStore.put(
                    context,
                    stored.copy(
                        phase = TransferPhase.FAILED,
                        message = "Download was paused by Android. Tap to resume."
                    )
                )
            }
        }
    }

    /**
     * Requires an unmetered network unless allowMetered is set, retries with exponential backoff
     * from 10 seconds, persists across reboots and, on Android 14 and later, marks the job
     * user-initiated. Returns true only for RESULT_SUCCESS.
     */
    private fun schedule(context: Context, transfer: DownloadTransfer, allowMetered: Boolean): Boolean {
        val id = transfer.systemId.toInt()
        val extras = PersistableBundle().apply { putString("key", transfer.key) }
        val job = JobInfo.Builder(id, ComponentName(context, DownloadJobService::class.java))
            .setExtras(extras)
            .setRequiredNetworkType(
                if (allowMetered) JobInfo.NETWORK_TYPE_ANY
                else JobInfo.NETWORK_TYPE_UNMETERED
            )
            .setBackoffCriteria(10_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
            .setPersisted(true)
            .apply { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) setUserInitiated(true) }
            .build()
        return scheduler(context).schedule(job) == JobScheduler.RESULT_SUCCESS
    }
}
