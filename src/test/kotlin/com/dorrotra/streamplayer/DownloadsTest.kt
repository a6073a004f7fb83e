/*
 * Runs the download feature end to end through the UI: the network policy prompt, the scheduled
 * job that fetches, encrypts and stores a movie, cancelling mid-transfer, the My Downloads screen
 * and offline playback over loopback. The scheduler never runs jobs itself; runScheduledJob builds
 * JobParameters from a pending JobInfo and calls DownloadJobService directly, so each test decides
 * when a download happens. login must come first, because it sets the policy, starts the
 * experience and adds the playlist the movie helpers browse.
 */
package com.dorrotra.streamplayer

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import provider.ProviderStandIn

@RunWith(AndroidJUnit4::class)
class DownloadsTest : ProviderTest() {
    private val scheduler get() = compose.activity.getSystemService(JobScheduler::class.java)!!

    private fun login() {
        // Set before start so that, unless a test changes it, downloads are not held back by the
        // network type.
        AppSettingsStore.updateDownloadNetworkPolicy(DownloadNetworkPolicy.ANY_NETWORK)
        vm = compose.startExperience()
        compose.addPlaylist(provider, vm)
    }

    private fun openMovie(category: String, title: String) {
        // showCategoryBrowser runs on the UI thread; the steps then tap Movies, wait for the All
        // listing, scroll to the category and tap through to the title until details open.
        compose.runOnUiThread { vm.showCategoryBrowser(MediaKind.MOVIE) }
        compose.onNodeWithText("Movies").performClick()
        compose.waitForText("All ", substring = true)
        compose.onNode(verticalList).performScrollToNode(hasText(category))
        compose.click(category)
        compose.click(title)
        compose.eventually { vm.screen == AppScreen.MOVIE_DETAILS }
    }

    private fun useMobileData() {
        val connectivity = compose.activity.getSystemService(ConnectivityManager::class.java)
        // Makes Robolectric's active network a connected mobile one, the metered case that
        // WIFI_ONLY and ASK_ON_METERED react to.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED),
        )
    }

    /** Runs the scheduled job as Android would, through DownloadJobService. */
    private fun runScheduledJob(job: JobInfo = scheduler.allPendingJobs.single()): DownloadJobService {
        // Only the job id and extras come from the JobInfo; the rest are fixed. The default
        // argument calls single(), which throws unless exactly one job is pending.
        val params = JobParameters(null, null, job.id, job.extras, Bundle(), null, 0, false, false, true, null, null, null)
        val service = Robolectric.buildService(DownloadJobService::class.java).create().get()
        service.onStartJob(params)
        return service
    }

    private fun downloadFastRoad() {
        login()
        openMovie("Action", "Fast Road")
        compose.onNodeWithContentDescription("Download").performClick()
        runScheduledJob()
        // Waiting for both the list entry and the ready message means the fetch, encrypt and store
        // chain has finished.
        compose.eventually { vm.offlineDownloads.isNotEmpty() && vm.message == "Fast Road is ready in My Downloads." }
    }

    @Test
    fun meteredNetworksFollowTheDownloadPolicy() {
        login()
        useMobileData()
        openMovie("Action", "Fast Road")
        AppSettingsStore.updateDownloadNetworkPolicy(DownloadNetworkPolicy.WIFI_ONLY)
        compose.onNodeWithContentDescription("Download").performClick()
        compose.waitForText("Wi-Fi only is enabled. Connect to Wi-Fi or allow mobile data in Settings.")
        AppSettingsStore.updateDownloadNetworkPolicy(DownloadNetworkPolicy.ASK_ON_METERED)
        // Clears the Wi-Fi-only refusal before the second tap, so what follows comes from the new
        // policy.
        compose.runOnUiThread { vm.message = null }
        compose.onNodeWithContentDescription("Download").performClick()
        compose.click("NO")
        // Declining the prompt must leave nothing scheduled.
        assertTrue(scheduler.allPendingJobs.isEmpty())
        compose.onNodeWithContentDescription("Download").performClick()
        compose.click("YES, DOWNLOAD")
        val transfer = DownloadTransferStore.list(compose.activity).single()
        assertEquals(TransferPhase.RUNNING, transfer.phase)
        assertTrue(transfer.allowMetered)
        // The job id equals the transfer's systemId, the same id the vault is queried with below.
        assertEquals(transfer.systemId.toInt(), scheduler.allPendingJobs.single().id)
        assertEquals("${provider.url}/movie/demo/secret/201.mp4", DownloadUrlVault(compose.activity).get(transfer.systemId.toInt()))
        val stored = compose.activity.getSharedPreferences("fds_download_urls", Context.MODE_PRIVATE).all.values.joinToString()
        // The link must be readable through the vault but absent in plain form from its
        // preferences file.
        assertFalse("the link is sealed", "movie/demo" in stored)
    }

    @Test
    fun theJobDownloadsEncryptsAndCanBeCancelled() {
        downloadFastRoad()
        val download = vm.offlineDownloads.single()
        val file = File(download.encryptedPath)
        val plain = ProviderStandIn.payload("201", 2_500_000)
        // windowed(64, 4096) samples 64-byte windows at offsets 0, 4096, 8192 and so on; none may
        // equal the first 64 plaintext bytes.
        assertFalse(file.readBytes().toList().windowed(64, 4096).any { it == plain.take(64) })
        val decrypted = ByteArrayOutputStream()
        file.inputStream().use { ChunkedOfflineCipher.decrypt(it, decrypted, OfflineDownloadStore.key(), file.length()) }
        assertArrayEquals(plain, decrypted.toByteArray())
        // A finished job removes its link from the vault.
        assertNull(DownloadUrlVault(compose.activity).get(download.id.toInt()))

        compose.runOnUiThread { vm.closeMovieDetails() }
        openMovie("Netflix Movies", "Quiet Harbour")
        compose.onNodeWithContentDescription("Download").performClick()
        // CANCEL while the job is halfway: a server that holds back the second half until the test lets it go.
        val release = CountDownLatch(1)
        // Bound to a free loopback port; it declares 1,000,000 bytes and writes 500,000 before
        // waiting, so the job sees progress above zero while the body stays incomplete.
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 1_000_000)
                exchange.responseBody.use { it.write(ByteArray(500_000)); it.flush(); release.await(); it.write(ByteArray(500_000)) }
            }
            start()
        }
        val cancelled = DownloadTransferStore.list(compose.activity).last().systemId.toInt()
        // Points the already scheduled job at the slow server by replacing its vaulted link before
        // the job runs.
        DownloadUrlVault(compose.activity).put(cancelled, "http://127.0.0.1:${slow.address.port}/202.mkv")
        runScheduledJob(scheduler.getPendingJob(cancelled)!!)
        compose.eventually { DownloadTransferStore.list(compose.activity).last().percent > 0 }
        compose.runOnUiThread { vm.cancelOfflineDownload("MOVIE:202") }
        compose.eventually { vm.message == "Quiet Harbour download cancelled." }
        assertTrue(scheduler.allPendingJobs.none { it.id == cancelled })
        // Released only after the cancel; otherwise the handler stays blocked in await and the job
        // can wait on the unfinished body.
        release.countDown()
        compose.eventually { !DownloadJobService.isActive(cancelled) }
        slow.stop(0)
        // Cancelling must leave the record CANCELLED, no partial file in offline_pending and the
        // earlier download untouched.
        assertEquals(TransferPhase.CANCELLED, DownloadTransferStore.list(compose.activity).last().phase)
        assertEquals(emptyList<String>(), File(compose.activity.filesDir, "offline_pending").list()!!.toList())
        assertEquals(listOf("Fast Road"), OfflineDownloadStore.list(compose.activity).map { it.title })
    }

    @Test
    fun myDownloadsListsTransfersAndDeletesWithConfirmation() {
        downloadFastRoad()
        val old = File(compose.activity.filesDir, "old.bin").apply { writeBytes(ByteArray(32)) }
        // A record pointing at a 32-byte file, listed as an old download to fetch again; the
        // transfer below is written straight to the store at 40% with system id 12345.
        OfflineDownloadStore.add(compose.activity, OfflineDownload("7", "Old Film", MediaKind.MOVIE, "", "mp4", old.absolutePath, 1L, false))
        DownloadTransferStore.put(compose.activity, DownloadTransfer("MOVIE:202", "Quiet Harbour", 40, TransferPhase.RUNNING, systemId = 12345))
        compose.runOnUiThread { vm.closeMovieDetails() }
        compose.onNodeWithContentDescription("My Downloads").performClick()
        compose.waitForText("Downloading 40%")
        compose.onNodeWithText("MOVIE • DEVICE STORAGE").assertExists()
        compose.onNodeWithText("OLD DOWNLOAD • RE-DOWNLOAD TO PLAY").assertExists()
        compose.click("CANCEL")
        compose.eventually { DownloadTransferStore.list(compose.activity).last().phase == TransferPhase.CANCELLED }
        compose.onNodeWithText("Downloading 40%").assertDoesNotExist()
        // The first Delete download button belongs to Fast Road, as the remaining list shows;
        // deleting it also leaves its transfer record CANCELLED.
        compose.onAllNodes(hasContentDescription("Delete download"))[0].performClick()
        compose.click("DELETE")
        compose.onNodeWithText("MOVIE • DEVICE STORAGE").assertDoesNotExist()
        assertEquals(listOf("Old Film"), vm.offlineDownloads.map { it.title })
        assertEquals(TransferPhase.CANCELLED, DownloadTransferStore.list(compose.activity).first { it.key == "MOVIE:201" }.phase)
    }

    @Test
    fun offlinePlaybackServesTheDecryptedFileOnLoopback() {
        downloadFastRoad()
        compose.runOnUiThread { vm.closeMovieDetails() }
        compose.onNodeWithContentDescription("My Downloads").performClick()
        compose.onNodeWithContentDescription("Play offline").performClick()
        compose.eventually { vm.screen == AppScreen.PLAYER }
        val url = vm.currentItem!!.streamUrl
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/video.mp4"))
        val connection = URL(url).openConnection() as HttpURLConnection
        // The inclusive range 1,048,570-1,048,579 is 10 bytes straddling the 1 MiB mark at
        // 1,048,576; copyOfRange's end is exclusive, hence 1,048,580.
        connection.setRequestProperty("Range", "bytes=1048570-1048579")
        assertEquals(206, connection.responseCode)
        assertArrayEquals(ProviderStandIn.payload("201", 2_500_000).copyOfRange(1_048_570, 1_048_580), connection.inputStream.readBytes())
        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.MAIN, vm.screen)
        // Leaving the player must shut the loopback server, so a new connection to the same URL
        // fails.
        assertTrue(runCatching { (URL(url).openConnection() as HttpURLConnection).responseCode }.isFailure)
    }

    @Test
    fun downloadsOpenedOfflineOfferTryOnline() {
        var rechecked = false
        // Sets content directly with startOffline = true; the trailing lambda is the recheck
        // callback that TRY ONLINE must call.
        compose.setContent { FdsTheme { FdsExperience(DeviceMode.MOBILE, {}, startOffline = true) { rechecked = true } } }
        compose.click("TRY ONLINE")
        assertTrue(rechecked)
    }
}
