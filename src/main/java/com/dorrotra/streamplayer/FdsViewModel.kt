/*
 * Holds the player's UI state as Compose snapshot state and drives it through coroutines in
 * viewModelScope, handing network and catalogue work to the application's repository. The screen
 * field carries the user through the app: restore or login lead to MAIN, sections load per
 * MediaKind into sectionStates and the flat items list, and the play paths resolve an entry into
 * currentItem before switching to PLAYER. Overlapping work is gated by busy, playlistSwitching and
 * sectionLoadingKind. Attempt counters and job identity checks stop a superseded coroutine from
 * clearing flags that belong to a newer one. Favourites, recents, Continue Watching, catalogue
 * positions and the add-playlist flag persist in SharedPreferences. Download progress is mirrored
 * from the transfer store through a preference listener.
 */
package com.dorrotra.streamplayer

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class FdsViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The cast ties this view model to the FdsApp application class; any other Application fails
     * with ClassCastException at construction.
     */
    internal val repository = (app as FdsApp).repository
    /**
     * Kotlin runs property initializers from top to bottom, and favoriteKeys, recentKeys and
     * continueEntries read this in theirs, so it must stay declared above them or they would see
     * null.
     */
    private val libraryPrefs = app.getSharedPreferences("fds_library", Context.MODE_PRIVATE)
    private val flowPrefs = app.getSharedPreferences("fds_navigation_flow", Context.MODE_PRIVATE)
    /**
     * Persisted in flowPrefs so an interrupted add-playlist flow survives a process restart.
     * addPlaylist sets it, and restore, a successful login, cancelAddPlaylist and logout clear
     * both the state and the stored key.
     */
    var addingPlaylist by mutableStateOf(flowPrefs.getBoolean("adding_playlist", false))
        private set

    /**
     * Starts on the picker when any profile is saved, otherwise on the login form; restore()
     * returns early while the picker is showing.
     */
    var screen by mutableStateOf(if (repository.savedProfiles.isNotEmpty()) AppScreen.PROFILE_PICKER else AppScreen.LOGIN)
    var tab by mutableStateOf(Tab.HOME)
    /**
     * Shared gate for one-at-a-time actions: play, channel zapping, series loads, playMovie,
     * refresh, openSection and loginSaved return early while it is true.
     */
    var busy by mutableStateOf(false)
    var catalogLoading by mutableStateOf(false)
        internal set
    var playlistSwitching by mutableStateOf(false)
        private set
    /**
     * Every kind gets an entry up front so readers see Idle rather than null; resetCatalogue puts
     * them all back to Idle.
     */
    internal val sectionStates = mutableStateMapOf<MediaKind, LoadState>().apply {
        MediaKind.entries.forEach { put(it, LoadState.Idle) }
    }
    private val categoryBrowserStates = mutableStateMapOf<MediaKind, Boolean>().apply {
        // Every section starts on its category landing page.
        MediaKind.entries.forEach { put(it, true) }
    }
    /**
     * Non-null only while openSection is loading that kind, and while set it blocks any other
     * section from starting a load.
     */
    var sectionLoadingKind by mutableStateOf<MediaKind?>(null)
        private set
    var sectionProgress by mutableStateOf<SectionProgress?>(null)
        private set
    private var sectionLoadJob: Job? = null
    private var playlistSwitchJob: Job? = null
    /**
     * Raised by each restore() and by cancelRestoreAndAddPlaylist. A restore coroutine compares
     * its captured value in finally, so a superseded run leaves busy alone.
     */
    internal var restoreAttempt = 0
    private var restoreJob: Job? = null
    var message by mutableStateOf<String?>(null)
    var restoreError by mutableStateOf<String?>(null)
        internal set
    var items by mutableStateOf<List<MediaEntry>>(emptyList())
    var currentItem by mutableStateOf<MediaEntry?>(null)
    var liveQueue by mutableStateOf<List<MediaEntry>>(emptyList())
        private set
    var movieInfo by mutableStateOf<MovieInfo?>(null)
        private set
    // Transient Now/Next line for the channel currently on screen. Never persisted;
    // cleared on every zap so a stale programme title can't linger.
    var liveNowNext by mutableStateOf<String?>(null)
        private set
    private var epgJob: Job? = null
    var currentMovie by mutableStateOf<MediaEntry?>(null)
    var currentSeries by mutableStateOf<MediaEntry?>(null)
    var seriesEpisodes by mutableStateOf<List<MediaEntry>>(emptyList())
    var seriesSelectedSeason by mutableStateOf<Int?>(null)
        private set
    var seriesSelectedEpisodeId by mutableStateOf<String?>(null)
        private set
    /**
     * Keys have the form "KIND:id", e.g. "MOVIE:42", the same form that isFavorite and
     * toggleFavorite build.
     */
    var favoriteKeys by mutableStateOf(libraryPrefs.getStringSet("favorites", emptySet())?.toSet().orEmpty())
        private set
    /**
     * Stored as one '|'-joined string, newest first and capped at 30; blank pieces are filtered
     * out, so a missing preference gives an empty list.
     */
    var recentKeys by mutableStateOf(libraryPrefs.getString("recent", "").orEmpty().split('|').filter { it.isNotBlank() })
        private set
    // Continue Watching entries are stored sealed by [LibraryVault].
    var continueEntries by mutableStateOf(loadContinueEntries())
        private set
    var offlineDownloads by mutableStateOf(OfflineDownloadStore.list(app))
        private set
    var offlinePlaybackBusy by mutableStateOf(false)
        private set
    var offlinePlaybackId by mutableStateOf<String?>(null)
        private set
    var offlinePlaybackProgress by mutableStateOf(0)
        private set
    var offlinePlaybackError by mutableStateOf<String?>(null)
        private set
    private var offlineVideoServer: OfflineVideoServer? = null

    /**
     * Percent per transfer key for RUNNING or PROCESSING transfers. refreshDownloadState rebuilds
     * it from the store, and startOfflineDownload adds a 0% entry at once so the UI reacts before
     * the first store update.
     */
    var downloadProgress by mutableStateOf<Map<String, Int>>(emptyMap())
        private set
    var downloadTitles by mutableStateOf<Map<String, String>>(emptyMap())
        private set
    // Latest transfer records by key.
    internal var downloadStates by mutableStateOf<Map<String, DownloadTransfer>>(emptyMap())
        private set
    var downloadError by mutableStateOf<String?>(null)
        private set
    var downloadErrorKey by mutableStateOf<String?>(null)
        private set
    /**
     * Set when a metered network needs the user's consent; confirmMeteredDownload starts it with
     * metered data allowed and cancelMeteredDownload drops it.
     */
    var pendingMeteredDownload by mutableStateOf<MediaEntry?>(null)
        private set
    private val transferPrefs = app.getSharedPreferences("fds_download_transfers", Context.MODE_PRIVATE)
    /**
     * SharedPreferences keeps only a weak reference to registered listeners, so this one is held
     * in a field for the view model's lifetime. It reacts only to the "items" key and defers
     * refreshDownloadState to the main looper.
     */
    private val transferListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "items") Handler(Looper.getMainLooper()).post { refreshDownloadState() }
    }
    private val selectedCategories = mutableStateMapOf<MediaKind, String>()
    private val catalogQueries = mutableStateMapOf<MediaKind, String>()
    private val categoryQueries = mutableStateMapOf<MediaKind, String>()
    /**
     * In-memory cache over the catalog_index and catalog_offset prefs, keyed by catalogStateKey;
     * each pair is (index, offset).
     */
    private val catalogPositions = mutableMapOf<String, Pair<Int, Int>>()
    // Keyed with the same category/search state as catalogPositions so focus
    // returns to the exact channel, movie or series when the screen recomposes.
    private val catalogFocusedItems = mutableMapOf<String, String>()
    /**
     * Deduplicates artwork lookups with the keys built in requestArtwork; resetCatalogue clears it
     * so a new profile can look up again.
     */
    private val artworkRequests = mutableSetOf<String>()
    /**
     * At most two artwork lookups run at once; further requests suspend in acquire until a slot
     * frees.
     */
    private val artworkLookupSlots = Semaphore(2)
    internal val artworkCache = ArtworkUrlCache(app)
    /**
     * Holds a normalised copy of the profile being logged in, so profileName and activeProfile
     * show it before the repository has one. It is cleared on success, on failure with nothing
     * loaded, and by loginSaved.
     */
    private var pendingProfile by mutableStateOf<Profile?>(null)
    var savedProfiles by mutableStateOf(repository.savedProfiles)
        private set
    val profileName: String get() = (pendingProfile ?: repository.profile)?.name.orEmpty()
    val activeProfile: Profile? get() = pendingProfile ?: repository.profile
    val accountInfo: AccountInfo? get() = repository.accountInfo
    /**
     * Screen that closeDownloads returns to. openDownloads records the current screen, and
     * loginSaved sets the picker when a saved playlist had no cached sections.
     */
    private var downloadsReturnScreen = AppScreen.MAIN

    /**
     * The listener is registered before recover runs, so any change recover makes under the
     * "items" key also posts a refresh; refreshDownloadState then reads the store once directly.
     */
    init {
        // Drop leftover temporary playback files and reconcile interrupted downloads.
        OfflineDownloadStore.clearTemporaryPlayback(app)
        transferPrefs.registerOnSharedPreferenceChangeListener(transferListener)
        ScheduledDownloadCoordinator.recover(app)
        refreshDownloadState()
    }

    /**
     * Releases the offline streaming server and the transfer listener registered in init.
     */
    override fun onCleared() {
        offlineVideoServer?.close()
        offlineVideoServer = null
        transferPrefs.unregisterOnSharedPreferenceChangeListener(transferListener)
        super.onCleared()
    }

    /**
     * Rebuilds download state from the whole transfer list. downloadStates maps every key to its
     * record, progress and titles cover only RUNNING and PROCESSING transfers, and the last record
     * in the list decides the message. A COMPLETE last record also reloads offlineDownloads and
     * clears the download error, while a FAILED one sets the error and its key.
     */
    private fun refreshDownloadState() {
        val app = getApplication<Application>()
        val transfers = DownloadTransferStore.list(app)
        downloadStates = transfers.associateBy(DownloadTransfer::key)
        val active = transfers
            .filter { it.phase == TransferPhase.RUNNING || it.phase == TransferPhase.PROCESSING }
        downloadProgress = active.associate { it.key to it.percent }
        downloadTitles = active.associate { it.key to it.name }
        // With no records, progress and titles are already empty at this point, and the message
        // and error fields keep their previous values.
        val newest = transfers.lastOrNull() ?: return
        when (newest.phase) {
            TransferPhase.COMPLETE -> {
                offlineDownloads = OfflineDownloadStore.list(app)
                message = "${newest.name} is ready in My Downloads."
                downloadError = null
                downloadErrorKey = null
            }
            TransferPhase.FAILED -> {
                downloadError = newest.message
                downloadErrorKey = newest.key
                message = newest.message
            }
            TransferPhase.CANCELLED -> message = "${newest.name} download cancelled."
            TransferPhase.RUNNING, TransferPhase.PROCESSING -> Unit
        }
    }

    /**
     * Restores the saved profile at launch. resetCatalogue must run before restoreCachedSections,
     * because the reset empties the items and sectionStates that the cached sections then fill.
     * With a cache, busy stays false on MAIN; without one the screen is RESTORING with busy set
     * while the whole playlist downloads.
     */
    fun restore() {
        // Cached sections are shown immediately while the rest restores in the background.
        if (screen == AppScreen.PROFILE_PICKER) return
        // With no saved profile to restore, the login form opens with no error shown.
        if (repository.restoreSavedProfile() == null) {
            restoreError = null
            screen = AppScreen.LOGIN
            return
        }
        if (addingPlaylist) {
            addingPlaylist = false
            flowPrefs.edit().remove("adding_playlist").apply()
        }
        resetCatalogue()
        val cached = restoreCachedSections()
        screen = if (cached.isNotEmpty()) AppScreen.MAIN else AppScreen.RESTORING
        tab = Tab.HOME
        busy = cached.isEmpty()
        catalogLoading = false
        restoreError = null
        // The captured value tells finally whether this run is still the newest. For example, if a
        // second restore() raises the counter from 1 to 2, run 1 no longer clears busy.
        val attempt = ++restoreAttempt
        // Cancelling the previous job stops two restores from writing items and screen at the same
        // time.
        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
                try {
                    if (cached.isNotEmpty()) {
                        refreshStaleSections(cached.keys)
                    } else {
                        val profile = repository.profile ?: error("No saved playlist.")
                        val sections = withContext(Dispatchers.IO) { repository.refreshPlaylist(profile) }.getOrThrow()
                        sections.forEach { (kind, list) -> sectionStates[kind] = LoadState.Ready(list) }
                        items = sections.values.flatten()
                        screen = AppScreen.MAIN
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (_: Exception) {
                    // While cached sections are on screen, a failed background refresh stays
                    // silent; only a restore with no cache shows the retry error.
                    if (cached.isEmpty()) {
                        message = "Could not connect. Check your network, then retry."
                        restoreError = message
                        screen = AppScreen.RESTORING
                    }
                } finally {
                    if (restoreAttempt == attempt) {
                        busy = false
                    }
                }
        }
    }

    /**
     * Abandons a running restore and opens the login form to add a playlist. Raising
     * restoreAttempt first makes the cancelled job's finally skip busy, so busy is cleared here
     * directly.
     */
    fun cancelRestoreAndAddPlaylist() {
        restoreAttempt++
        restoreJob?.cancel()
        restoreJob = null
        busy = false
        addPlaylist()
    }

    /**
     * Logs in with a new profile and switches to MAIN on success. catalogLoading, busy and
     * playlistSwitching are cleared afterwards whatever the outcome.
     */
    fun login(profile: Profile) {
        busy = true
        message = null
        // The pending copy strips every whitespace character and any trailing slashes from the
        // server, e.g. " host/ " becomes "host"; only profileName and activeProfile read it.
        pendingProfile = profile.copy(server = profile.server.filterNot { it.isWhitespace() }.trimEnd('/'))
        resetCatalogue()
        tab = Tab.HOME
        viewModelScope.launch {
            val result = repository.login(profile)
            result.onSuccess {
                pendingProfile = null
                savedProfiles = repository.savedProfiles
                addingPlaylist = false
                flowPrefs.edit().remove("adding_playlist").apply()
                tab = Tab.HOME
                screen = AppScreen.MAIN
            }
            result.onFailure {
                message = it.message ?: "Connection failed."
                // A new playlist that fails before any item is loaded returns
                // to the login form.
                if (items.isEmpty()) {
                    pendingProfile = null
                    screen = AppScreen.LOGIN
                }
            }
            catalogLoading = false
            busy = false
            playlistSwitching = false
        }
    }

    /**
     * Stops a saved-playlist switch and returns to the picker; it does nothing unless a switch is
     * running. The 45-second watchdog in loginSaved also calls it.
     */
    fun cancelPlaylistSwitch() {
        if (!playlistSwitching) return
        playlistSwitchJob?.cancel()
        playlistSwitchJob = null
        playlistSwitching = false
        message = "Playlist loading was cancelled."
        screen = AppScreen.PROFILE_PICKER
    }

    /**
     * Switches to a saved profile. The job is created LAZY and stored in playlistSwitchJob before
     * start(), because viewModelScope runs on the immediate main dispatcher and could otherwise
     * reach finally before the assignment. Only the job that owns playlistSwitchJob clears the
     * switching flag.
     */
    fun loginSaved(profile: Profile) {
        if (busy || playlistSwitching) return
        playlistSwitching = true
        message = null
        pendingProfile = null
        resetCatalogue()
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
            try {
                // Activating the profile and reading its cached sections run on IO; see
                // loginSavedCached.
                val cached = withContext(Dispatchers.IO) { loginSavedCached(profile) }
                items = cached.values.flatten()
                cached.forEach { (kind, list) -> sectionStates[kind] = LoadState.Ready(list) }
                tab = Tab.HOME
                if (cached.isNotEmpty()) {
                    // Show the on-device copy immediately, then refresh stale sections.
                    screen = AppScreen.MAIN
                    // Clearing the flag before the stale refresh means the 45-second watchdog and
                    // cancelPlaylistSwitch leave a slow background refresh alone, and it also
                    // allows another loginSaved call.
                    playlistSwitching = false
                    refreshStaleSections(cached.keys)
                } else {
                    // Online here only means some network is active; whether the server can be
                    // reached is learned from refreshPlaylist.
                    val online = (getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork != null
                    if (online) {
                        // Only a failure is acted on here, by setting a message; the screen moves
                        // on below either way.
                        withContext(Dispatchers.IO) { repository.refreshPlaylist(profile) }.onFailure {
                            message = "Playlist unavailable. Reconnect and refresh when online."
                        }
                    } else {
                        message = "You're offline. Open My Downloads or reconnect to load this playlist."
                    }
                    offlineDownloads = OfflineDownloadStore.list(getApplication())
                    // When offline with downloads on the device, My Downloads opens. Every other
                    // case lands on MAIN, e.g. offline with no downloads shows MAIN with the
                    // offline message.
                    screen = if (!online && offlineDownloads.isNotEmpty()) AppScreen.DOWNLOADS else AppScreen.MAIN
                    downloadsReturnScreen = AppScreen.PROFILE_PICKER
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                message = "Could not open this playlist. Please try again."
                screen = AppScreen.PROFILE_PICKER
            } finally {
                // Only the job still registered as the current switch clears the flag, so a
                // cancelled or timed-out job cannot reset state that belongs to a newer switch.
                if (playlistSwitchJob === coroutineContext[Job]) {
                    playlistSwitching = false
                    playlistSwitchJob = null
                }
            }
        }
        playlistSwitchJob = job
        job.start()
        // Watchdog: after 45 seconds it cancels only if this same job is still switching, so it
        // never touches a later switch.
        viewModelScope.launch {
            delay(45_000)
            if (playlistSwitching && playlistSwitchJob === job) {
                cancelPlaylistSwitch()
                message = "The playlist server is taking too long. Check your connection and try again."
            }
        }
    }

    /**
     * Puts each cached section, with cached artwork applied, into items and sectionStates,
     * replacing only the entries of that kind. It returns the raw cached map so callers know which
     * kinds were shown.
     */
    private fun restoreCachedSections(): Map<MediaKind, List<MediaEntry>> {
        val cached = repository.cachedSections()
        if (cached.isNotEmpty()) {
            cached.forEach { (kind, list) ->
                val withArtwork = artworkCache.apply(repository.profile, list)
                items = items.filterNot { it.kind == kind } + withArtwork
                sectionStates[kind] = LoadState.Ready(withArtwork)
            }
        }
        return cached
    }

    /**
     * Reloads, one after another, only the kinds whose cache is not fresh, forcing a network fetch
     * and applying artwork on IO. A kind that fails keeps its cached entries and state.
     * catalogLoading is raised only when at least one kind is stale.
     */
    internal suspend fun refreshStaleSections(kinds: Set<MediaKind>) {
        val stale = kinds.filterNot(repository::sectionCacheFresh)
        if (stale.isEmpty()) return
        catalogLoading = true
        stale.forEach { kind ->
            val result = withContext(Dispatchers.IO) { repository.loadSection(kind, forceRefresh = true) }
            if (result.isSuccess) {
                val fresh = withContext(Dispatchers.IO) {
                    artworkCache.apply(repository.profile, result.getOrThrow())
                }
                items = items.filterNot { it.kind == kind } + fresh
                sectionStates[kind] = LoadState.Ready(fresh)
            }
        }
        catalogLoading = false
    }

    /**
     * Missing entries read as Idle, matching the initial map.
     */
    fun sectionState(kind: MediaKind) = sectionStates[kind] ?: LoadState.Idle
    /**
     * This when is exhaustive, so a new MediaKind must be given a tab here and a label in
     * sectionLabel before the code compiles.
     */
    private fun tabFor(kind: MediaKind) = when (kind) {
        MediaKind.LIVE -> Tab.LIVE
        MediaKind.MOVIE -> Tab.MOVIES
        MediaKind.SERIES -> Tab.SERIES
        MediaKind.RADIO -> Tab.RADIO
    }

    /**
     * Switches to the section's tab if its catalogue is ready; otherwise it starts downloading the
     * section and reports progress. When the section arrives, it switches to that tab only if the
     * user is still on the Home tab of MAIN.
     */
    fun openSection(kind: MediaKind) {
        val state = sectionState(kind)
        if (state is LoadState.Ready) {
            tab = tabFor(kind)
            return
        }
        // The call is ignored while this kind is loading, while busy is set, or while any other
        // section is loading; cancelSectionLoad frees the slot.
        if (state == LoadState.Loading || busy || sectionLoadingKind != null) return
        sectionStates[kind] = LoadState.Loading
        sectionLoadingKind = kind
        sectionProgress = null
        message = null
        val progressMainHandler = Handler(Looper.getMainLooper())
        val job = viewModelScope.launch {
            try {
                // Each progress update is posted to the main looper and dropped if this kind is no
                // longer the one loading by the time it runs.
                val result = repository.loadSection(kind) { progress ->
                    progressMainHandler.post {
                        if (sectionLoadingKind == kind) {
                            sectionProgress = progress
                        }
                    }
                }
                result.onSuccess {
                    val withArtwork = artworkCache.apply(repository.profile, it)
                    items = items.filterNot { item -> item.kind == kind } + withArtwork
                    sectionStates[kind] = LoadState.Ready(withArtwork)
                    if (screen == AppScreen.MAIN && tab == Tab.HOME) tab = tabFor(kind)
                }
                result.onFailure {
                    // A cancellation carried in the failed Result is rethrown so the Idle state
                    // set by cancelSectionLoad is not overwritten with an error.
                    if (it is CancellationException) throw it
                    val error = it.message ?: "This section could not be downloaded."
                    sectionStates[kind] = LoadState.Error(error)
                    message = "${sectionLabel(kind)} download failed: $error"
                }
            } finally {
                // The slot is cleared only if it still holds this kind: after cancelSectionLoad,
                // another section may have taken it before this finally runs.
                if (sectionLoadingKind == kind) {
                    sectionLoadingKind = null
                    sectionProgress = null
                }
            }
        }
        sectionLoadJob = job
    }

    /**
     * Cancels the running section load and puts its state back to Idle so openSection can start it
     * again; it does nothing when no section is loading.
     */
    fun cancelSectionLoad() {
        val kind = sectionLoadingKind ?: return
        sectionLoadJob?.cancel()
        sectionLoadJob = null
        sectionStates[kind] = LoadState.Idle
        sectionLoadingKind = null
        sectionProgress = null
    }

    private fun sectionLabel(kind: MediaKind) = when (kind) {
        MediaKind.LIVE -> "Live channels"
        MediaKind.MOVIE -> "Movies"
        MediaKind.SERIES -> "Series"
        MediaKind.RADIO -> "Radio stations"
    }

    /**
     * Clears the catalogue, current selections, searches, positions, focus and artwork dedupe, and
     * returns every section to Idle with its category landing page showing. Positions saved in
     * libraryPrefs are kept; only the in-memory copies are dropped.
     */
    private fun resetCatalogue() {
        items = emptyList(); currentItem = null; currentMovie = null; currentSeries = null; seriesEpisodes = emptyList()
        selectedCategories.clear(); catalogQueries.clear(); categoryQueries.clear(); catalogPositions.clear(); catalogFocusedItems.clear(); artworkRequests.clear()
        categoryBrowserStates.clear()
        MediaKind.entries.forEach { categoryBrowserStates[it] = true }
        MediaKind.entries.forEach { sectionStates[it] = LoadState.Idle }
        sectionLoadingKind = null
        catalogLoading = false
    }

    /**
     * Deletes a saved profile. With none left, the login form opens. If the deleted profile was
     * active, the catalogue is emptied and the picker opens; otherwise the screen stays where it
     * was.
     */
    fun deletePlaylist(profile: Profile) {
        val activeProfile = repository.profile
        // Profile is a data class (it has copy()), so == compares every property, not just the
        // name.
        val wasSelected = activeProfile == profile
        repository.deleteProfile(profile)
        savedProfiles = repository.savedProfiles
        if (savedProfiles.isEmpty()) {
            items = emptyList()
            currentItem = null
            currentSeries = null
            seriesEpisodes = emptyList()
            tab = Tab.HOME
            screen = AppScreen.LOGIN
            return
        }
        if (wasSelected) {
            items = emptyList()
            currentItem = null
            currentSeries = null
            seriesEpisodes = emptyList()
            tab = Tab.HOME
            screen = AppScreen.PROFILE_PICKER
        }
    }

    /**
     * Plays an item picked from a list, and is ignored while busy. Live-like items first record
     * their zapping queue. Episodes go to resumeEpisode, movies to the details screen and series
     * to the overview; anything else is resolved and opened in the player.
     */
    fun play(item: MediaEntry, queue: List<MediaEntry> = emptyList()) {
        if (busy) return
        if (item.kind.isLiveLike()) {
            // Bind channel zapping to the list the user selected from. Fall back to
            // the loaded channels of the same kind + category for callers that
            // don't pass a queue.
            val candidates = queue.filter { it.kind == item.kind }.ifEmpty {
                items.filter { it.kind == item.kind && it.categoryName == item.categoryName }
            }
            liveQueue = candidates
        }
        // A non-blank parentSeriesId marks an episode, e.g. one picked from Continue Watching, so
        // its series is reopened instead of playing the episode at once.
        if (item.parentSeriesId.isNotBlank()) {
            resumeEpisode(item)
            return
        }
        if (item.kind == MediaKind.MOVIE) {
            currentMovie = item
            currentSeries = null
            seriesEpisodes = emptyList()
            movieInfo = null
            screen = AppScreen.MOVIE_DETAILS
            // Movie info loads in the background. A failure gives an empty MovieInfo, and a result
            // that arrives after a different movie was opened is dropped.
            viewModelScope.launch {
                val result = repository.loadMovieInfo(item)
                val info = result.getOrElse { MovieInfo() }
                if (currentMovie?.id == item.id) movieInfo = info
            }
            return
        }
        if (item.kind == MediaKind.SERIES) {
            currentMovie = null
            currentSeries = item
            seriesEpisodes = emptyList()
            seriesSelectedSeason = null
            seriesSelectedEpisodeId = null
            screen = AppScreen.SERIES_OVERVIEW
            return
        }
        // Entries reaching this point are neither episodes, movies nor series; they go into
        // recents but not Continue Watching.
        rememberRecent(item)
        busy = true
        message = null
        viewModelScope.launch {
            currentSeries = null
            seriesEpisodes = emptyList()
            val result = repository.resolvePlayable(item)
            result.onSuccess {
                currentItem = it
                screen = AppScreen.PLAYER
                // Starts the Now/Next fetch; refreshNowNext clears the line and returns at once
                // for kinds that are not live-like.
                refreshNowNext(it)
            }
            result.onFailure { message = it.message ?: "The stream could not be opened." }
            busy = false
        }
    }

    /**
     * Loads the live channel's Now/Next programme line and publishes it only if the
     * user is still watching that channel. Cancels any in-flight fetch from a
     * previous channel.
     */
    private fun refreshNowNext(channel: MediaEntry) {
        liveNowNext = null
        epgJob?.cancel()
        // The old line is cleared and the old fetch cancelled before this check, so opening an
        // item that is not live-like also clears them.
        if (!channel.kind.isLiveLike()) return
        epgJob = viewModelScope.launch {
            val result = repository.loadNowNext(channel)
            result.onSuccess { entries ->
                if (currentItem?.id == channel.id) liveNowNext = entries.nowNextLine()
            }
        }
    }

    /**
     * Loads the current series' episodes and opens the details screen on the season of the first
     * episode returned, with no episode selected. Clearing resumeEpisodeTarget stops an earlier
     * Continue Watching resume from being offered.
     */
    fun openSeriesEpisodes() {
        val series = currentSeries ?: return
        if (busy) return
        rememberRecent(series)
        busy = true
        message = null
        viewModelScope.launch {
            val result = repository.loadSeriesEpisodes(series)
            result.onSuccess {
                seriesEpisodes = it
                // An empty episode list gives a null season.
                val firstSeason = it.firstOrNull()?.seasonNumber
                seriesSelectedSeason = firstSeason
                seriesSelectedEpisodeId = null
                resumeEpisodeTarget = null
                screen = AppScreen.SERIES_DETAILS
            }
            result.onFailure { message = it.message ?: "Episodes could not be loaded." }
            busy = false
        }
    }

    /**
     * Resolves the movie on the details screen for playback. It is added to recents and Continue
     * Watching before resolving, so a failed resolve still leaves both updated.
     */
    fun playMovie() {
        val movie = currentMovie ?: return
        if (busy) return
        rememberRecent(movie)
        rememberContinue(movie)
        busy = true
        message = null
        viewModelScope.launch {
            val result = repository.resolvePlayable(movie)
            result.onSuccess {
                currentItem = it
                screen = AppScreen.PLAYER
            }
            result.onFailure { message = it.message ?: "The movie could not be opened." }
            busy = false
        }
    }

    fun closeMovieDetails() {
        currentMovie = null
        currentItem = null
        screen = AppScreen.MAIN
    }

    /**
     * Episodes go to the player as given, without resolvePlayable, and any pending resume target
     * is dropped.
     */
    fun playEpisode(item: MediaEntry) {
        resumeEpisodeTarget = null
        rememberContinue(item)
        currentItem = item
        screen = AppScreen.PLAYER
    }

    /**
     * Declared after the init block, so it is initialised only once init has run, and nothing
     * reached from init may read it. resumeEpisode sets it and resumeSavedEpisode consumes it
     * once.
     */
    var resumeEpisodeTarget by mutableStateOf<MediaEntry?>(null)

    /**
     * If the series is not in items, only a message is set and busy is left unchanged. If the
     * saved episode is missing from the fresh list, the saved entry itself is selected and
     * offered.
     */
    private fun resumeEpisode(saved: MediaEntry) {
        // Continue Watching episodes carry only a series reference. Select the
        // exact saved episode after its season loads.
        val series = items.firstOrNull { it.kind == MediaKind.SERIES && it.id == saved.parentSeriesId }
            ?: run {
                message = "This series is no longer available in the playlist."
                return
            }
        busy = true
        message = null
        currentSeries = series
        currentMovie = null
        viewModelScope.launch {
            val result = repository.loadSeriesEpisodes(series)
            result.onSuccess {
                seriesEpisodes = it
                val episode = it.firstOrNull { item -> item.id == saved.id } ?: saved
                seriesSelectedSeason = episode.seasonNumber
                seriesSelectedEpisodeId = episode.id
                resumeEpisodeTarget = episode
                screen = AppScreen.SERIES_DETAILS
            }
            result.onFailure { message = it.message ?: "Episodes could not be loaded." }
            busy = false
        }
    }

    /**
     * The target is cleared before playing, so a second call does nothing.
     */
    fun resumeSavedEpisode() {
        val episode = resumeEpisodeTarget ?: return
        resumeEpisodeTarget = null
        playEpisode(episode)
    }

    fun selectSeriesSeason(season: Int) {
        seriesSelectedSeason = season
        // Changing seasons clears the episode selection.
        seriesSelectedEpisodeId = null
    }

    /**
     * Records the user's season and episode together so the details screen can return to both.
     */
    fun rememberSeriesEpisode(season: Int, episodeId: String) {
        seriesSelectedSeason = season
        seriesSelectedEpisodeId = episodeId
    }

    /**
     * Steps through seriesEpisodes in list order by matching currentItem's id. It does nothing on
     * the first episode or when the current item is not in the list (index -1).
     */
    fun previousEpisode() {
        val index = seriesEpisodes.indexOfFirst { it.id == currentItem?.id }
        if (index > 0) {
            currentItem = seriesEpisodes[index - 1]
            rememberContinue(seriesEpisodes[index - 1])
        }
    }
    /**
     * It stops at lastIndex; for example, with 10 episodes the one at index 9 has no next.
     */
    fun nextEpisode() {
        val index = seriesEpisodes.indexOfFirst { it.id == currentItem?.id }
        if (index >= 0 && index < seriesEpisodes.lastIndex) {
            currentItem = seriesEpisodes[index + 1]
            rememberContinue(seriesEpisodes[index + 1])
        }
    }
    val hasPreviousEpisode get() = seriesEpisodes.indexOfFirst { it.id == currentItem?.id } > 0
    val hasNextEpisode get() = seriesEpisodes.indexOfFirst { it.id == currentItem?.id }.let { it >= 0 && it < seriesEpisodes.lastIndex }

    // Position of the channel currently playing inside the queue the user picked it
    // from. -1 when the current item isn't part of that live queue (e.g. Continue
    // Watching), meaning there is no channel-to-channel neighbour to zap to.
    private fun liveQueueIndex() = currentItem
        ?.takeIf { it.kind.isLiveLike() }
        ?.let { current -> liveQueue.indexOfFirst { it.kind == current.kind && it.id == current.id } }
        ?: -1

    /**
     * A queue of one, or a current item that is not in the queue, gives no neighbours.
     */
    val hasChannelNeighbours get() = liveQueue.size > 1 && liveQueueIndex() >= 0

    fun previousChannel() = zapChannel(-1)
    fun nextChannel() = zapChannel(1)

    // Resolve and play the adjacent channel directly. The queue wraps at the ends.
    // Shares the existing `busy` gate so a re-entrant press mid-resolve is ignored.
    private fun zapChannel(step: Int) {
        val index = liveQueueIndex()
        if (index < 0 || liveQueue.size < 2 || busy) return
        val queue = liveQueue
        // The double modulo wraps in both directions: with 5 channels, index 0 and step -1, (-1 %
        // 5 + 5) % 5 = 4, the last channel.
        val target = queue[((index + step) % queue.size + queue.size) % queue.size]
        rememberRecent(target)
        busy = true
        message = null
        viewModelScope.launch {
            val result = repository.resolvePlayable(target)
            result.onSuccess {
                // Unlike play, the screen is not changed: the player is already showing, and only
                // currentItem and the Now/Next line are replaced.
                currentItem = it
                refreshNowNext(it)
            }
            result.onFailure { message = it.message ?: "The channel could not be opened." }
            busy = false
        }
    }

    // Unified prev/next for a live queue and a series. Live channels take precedence.
    val hasPreviousPlayable get() = if (currentItem?.kind?.isLiveLike() == true) hasChannelNeighbours else hasPreviousEpisode
    val hasNextPlayable get() = if (currentItem?.kind?.isLiveLike() == true) hasChannelNeighbours else hasNextEpisode
    fun previousPlayable() = if (currentItem?.kind?.isLiveLike() == true) previousChannel() else previousEpisode()
    fun nextPlayable() = if (currentItem?.kind?.isLiveLike() == true) nextChannel() else nextEpisode()

    fun openPlaylists() { screen = AppScreen.PROFILE_PICKER }
    fun closePlaylists() {
        screen = AppScreen.MAIN
    }
    /**
     * The flag is persisted before the form opens, and restore() clears it on the next launch.
     */
    fun addPlaylist() { message = null; addingPlaylist = true; flowPrefs.edit().putBoolean("adding_playlist", true).apply(); screen = AppScreen.LOGIN }
    /**
     * Returns to the picker when profiles exist, otherwise stays on login.
     */
    fun cancelAddPlaylist() { addingPlaylist = false; flowPrefs.edit().remove("adding_playlist").apply(); screen = if (savedProfiles.isNotEmpty()) AppScreen.PROFILE_PICKER else AppScreen.LOGIN }

    /**
     * A kind with no selection falls back to the "All" category.
     */
    fun selectedCategory(kind: MediaKind) = selectedCategories[kind] ?: "All"
    fun selectCategory(kind: MediaKind, category: String) { selectedCategories[kind] = category }
    fun categoryBrowserVisible(kind: MediaKind) = categoryBrowserStates[kind] ?: true
    fun showCategoryBrowser(kind: MediaKind) {
        categoryBrowserStates[kind] = true
    }
    fun openCategory(kind: MediaKind, category: String) {
        selectedCategories[kind] = category
        categoryBrowserStates[kind] = false
    }

    fun openMobileTab(next: Tab) {
        tab = next
    }

    /**
     * Landing positions live only in prefs, keyed per profile and kind with the fixed category
     * "category-landing" and an empty query; a position never saved reads as (0, 0).
     */
    fun categoryLandingPosition(kind: MediaKind): Pair<Int, Int> {
        val key = catalogStateKey(kind, "category-landing", "")
        return libraryPrefs.getInt("landing_index:$key", 0) to libraryPrefs.getInt("landing_offset:$key", 0)
    }

    fun saveCategoryLandingPosition(kind: MediaKind, index: Int, offset: Int) {
        val key = catalogStateKey(kind, "category-landing", "")
        libraryPrefs.edit().putInt("landing_index:$key", index).putInt("landing_offset:$key", offset).apply()
    }

    fun catalogQuery(kind: MediaKind) = catalogQueries[kind] ?: ""
    fun setCatalogQuery(kind: MediaKind, query: String) { catalogQueries[kind] = query }
    fun categoryQuery(kind: MediaKind) = categoryQueries[kind] ?: ""
    fun setCategoryQuery(kind: MediaKind, query: String) { categoryQueries[kind] = query }

    /**
     * Finds missing artwork for one entry. Without force, entries that already have an image are
     * skipped, and a cached URL or a recent cached miss is used before the repository is queried.
     * With force, the repository is always queried. Each distinct key is tried once until
     * resetCatalogue.
     */
    fun requestArtwork(item: MediaEntry, force: Boolean = false) {
        // The current URL is part of the key only when forced, e.g. "MOVIE:7:blank" for a normal
        // lookup, so a forced retry of a broken image is not blocked by the earlier lookup.
        val key = "${item.kind}:${item.id}:${if (force) item.imageUrl else "blank"}"
        if ((!force && item.imageUrl.isNotBlank()) || !artworkRequests.add(key)) return
        if (!force) {
            // A cached URL is written straight into the matching row of items, with no network
            // call.
            artworkCache.get(repository.profile, item).takeIf { it.isNotBlank() }?.let { cached ->
                items = items.map { candidate ->
                    if (candidate.kind == item.kind && candidate.id == item.id) candidate.copy(imageUrl = cached) else candidate
                }
                return
            }
            if (artworkCache.recentMiss(repository.profile, item)) return
        }
        viewModelScope.launch {
            // The slot is acquired inside the coroutine so callers never block, and finally
            // releases it even when the lookup throws.
            artworkLookupSlots.acquire()
            try {
                // A lookup that throws becomes an empty string; the result is saved to the cache
                // even when blank, and only a non-blank URL is published.
                repository.lookupArtwork(item)
            } catch (_: Throwable) {
                ""
            } finally {
                artworkLookupSlots.release()
            }.also { discovered ->
                artworkCache.save(repository.profile, item, discovered)
                if (discovered.isNotBlank()) {
                    // Publish only this row.
                    items = items.map { candidate ->
                        if (candidate.kind == item.kind && candidate.id == item.id) candidate.copy(imageUrl = discovered) else candidate
                    }
                }
            }
        }
    }

    /**
     * Builds the key shared by positions and focus from a hash of server and username, the kind,
     * the category and the trimmed lower-case query, e.g. "<hash>:LIVE:Sports:news" for the query
     * " News ".
     */
    private fun catalogStateKey(kind: MediaKind, category: String, query: String): String {
        val profile = repository.profile
        val identity = profile?.let { it.server + "|" + it.username }
        return "${identity.orEmpty().hashCode()}:$kind:$category:${query.trim().lowercase()}"
    }

    /**
     * Reads through catalogPositionPersisted, so the in-memory cache is filled on the first read.
     */
    fun catalogPosition(kind: MediaKind, category: String, query: String = ""): Pair<Int, Int> = catalogPositionPersisted(kind, category, query)
    /**
     * Writes both the memory cache and prefs, so the position survives a process restart.
     */
    fun saveCatalogPosition(kind: MediaKind, category: String, query: String = "", index: Int, offset: Int) {
        val key = catalogStateKey(kind, category, query)
        catalogPositions[key] = index to offset
        libraryPrefs.edit().putInt("catalog_index:$key", index).putInt("catalog_offset:$key", offset).apply()
    }
    /**
     * The first read for a key loads prefs, defaulting to (0, 0), and caches the pair; later reads
     * come from memory.
     */
    fun catalogPositionPersisted(kind: MediaKind, category: String, query: String = ""): Pair<Int, Int> {
        val key = catalogStateKey(kind, category, query)
        return catalogPositions.getOrPut(key) {
            libraryPrefs.getInt("catalog_index:$key", 0) to libraryPrefs.getInt("catalog_offset:$key", 0)
        }
    }

    /**
     * Returns the remembered focused item id, from memory or else from prefs (caching it on the
     * way), or null when none was saved.
     */
    fun catalogFocusedItem(kind: MediaKind, category: String, query: String = ""): String? {
        val key = catalogStateKey(kind, category, query)
        return catalogFocusedItems[key] ?: libraryPrefs.getString("catalog_focus:$key", null)?.also {
            catalogFocusedItems[key] = it
        }
    }

    fun saveCatalogFocus(kind: MediaKind, category: String, query: String = "", itemId: String) {
        val key = catalogStateKey(kind, category, query)
        catalogFocusedItems[key] = itemId
        libraryPrefs.edit().putString("catalog_focus:$key", itemId).apply()
    }

    fun openAccount() { screen = AppScreen.ACCOUNT }
    fun closeAccount() { screen = AppScreen.MAIN }

    fun openSettings() { screen = AppScreen.SETTINGS }
    fun closeSettings() { screen = AppScreen.MAIN }
    /**
     * Records the current screen so closeDownloads can return to it, and reloads the list from
     * storage.
     */
    fun openDownloads() { downloadsReturnScreen = screen; offlineDownloads = OfflineDownloadStore.list(getApplication()); screen = AppScreen.DOWNLOADS }
    fun closeDownloads() { screen = downloadsReturnScreen }

    /**
     * Applies the download network policy. On a metered network, Wi-Fi only refuses with an error,
     * and any other policy short of ANY_NETWORK asks the user through pendingMeteredDownload.
     * Otherwise the download starts at once, with metered data allowed only under ANY_NETWORK.
     */
    fun downloadOffline(item: MediaEntry) {
        val connectivity = getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.isActiveNetworkMetered && AppSettingsStore.downloadNetworkPolicy != DownloadNetworkPolicy.ANY_NETWORK) {
            if (AppSettingsStore.downloadNetworkPolicy == DownloadNetworkPolicy.WIFI_ONLY) {
                // The error key has the same "KIND:id" form as the key in startOfflineDownload, so
                // the error can be tied to this item.
                downloadErrorKey = "${item.kind}:${item.id}"
                downloadError = "Wi-Fi only is enabled. Connect to Wi-Fi or allow mobile data in Settings."
                message = downloadError
                return
            }
            pendingMeteredDownload = item
            return
        }
        startOfflineDownload(item, allowMetered = AppSettingsStore.downloadNetworkPolicy == DownloadNetworkPolicy.ANY_NETWORK)
    }

    fun confirmMeteredDownload() {
        val item = pendingMeteredDownload ?: return
        pendingMeteredDownload = null
        startOfflineDownload(item, allowMetered = true)
    }

    fun cancelMeteredDownload() { pendingMeteredDownload = null }

    /**
     * Shows a 0% entry and a message at once, then hands the item to ScheduledDownloadCoordinator.
     * If starting throws, the placeholder is removed and a FAILED transfer record is stored, so
     * the failure is kept like any other.
     */
    private fun startOfflineDownload(item: MediaEntry, allowMetered: Boolean) {
        val key = "${item.kind}:${item.id}"
        if (item.kind.isLiveLike()) return
        downloadProgress = downloadProgress + (key to 0)
        downloadTitles = downloadTitles + (key to item.name)
        downloadError = null
        downloadErrorKey = null
        message = "Downloading ${item.name} securely…"
        try {
            ScheduledDownloadCoordinator.start(getApplication(), item, allowMetered)
        } catch (error: Exception) {
            downloadProgress = downloadProgress - key
            downloadTitles = downloadTitles - key
            downloadErrorKey = key
            downloadError = error.message ?: "Could not start the system download on this device."
            message = downloadError
            DownloadTransferStore.put(getApplication(), DownloadTransfer(key, item.name, 0, TransferPhase.FAILED, downloadError.orEmpty()))
        }
    }

    fun cancelOfflineDownload(key: String) {
        ScheduledDownloadCoordinator.cancel(getApplication(), key)
    }

    /**
     * Opens a download in the player. A streaming server from playOfflineNextServer is tried first
     * on IO, with a prepared local file as the fallback. Only one offline open runs at a time, and
     * finally clears the busy flag and id whatever happens.
     */
    fun playOffline(download: OfflineDownload) {
        if (offlinePlaybackBusy) return
        offlinePlaybackBusy = true
        offlinePlaybackId = download.id
        offlinePlaybackProgress = 0
        offlinePlaybackError = null
        message = null
        val progressMainHandler = Handler(Looper.getMainLooper())
        viewModelScope.launch {
            try {
                val encryptedServer = withContext(Dispatchers.IO) {
                    playOfflineNextServer(download)
                }
                val playableUrl = if (encryptedServer != null) {
                    encryptedServer.url
                } else {
                    // Fall back to a local playback file, reporting preparation progress.
                    val playback = OfflineDownloadStore.prepareForPlayback(getApplication(), download) { progress ->
                        progressMainHandler.post {
                            // Progress is applied only while this same download is still being
                            // opened.
                            if (offlinePlaybackBusy && offlinePlaybackId == download.id) {
                                offlinePlaybackProgress = progress
                            }
                        }
                    }
                    Uri.fromFile(playback).toString()
                }
                // The previous server is closed only once the new URL is ready, so an error
                // earlier in this block leaves it in place.
                offlineVideoServer?.close()
                offlineVideoServer = encryptedServer
                currentMovie = null
                currentSeries = null
                seriesEpisodes = emptyList()
                // The entry built for the player gets the id "offline-" plus the download id; its
                // category is "Adult" for protected downloads and "Offline" otherwise.
                currentItem = MediaEntry(
                    id = "offline-${download.id}",
                    name = download.title,
                    streamUrl = playableUrl,
                    kind = download.kind,
                    categoryName = if (download.adultProtected) "Adult" else "Offline",
                    imageUrl = download.imageUrl,
                    container = download.extension
                )
                screen = AppScreen.PLAYER
            } catch (error: Exception) {
                offlinePlaybackError = error.message ?: "Downloaded video could not be opened."
                message = offlinePlaybackError
            } finally {
                offlinePlaybackBusy = false
                offlinePlaybackId = null
            }
        }
    }

    /**
     * Deletes the download, reloads the list, and marks the transfer record whose system id
     * matches the download id as CANCELLED at 0%.
     */
    fun deleteOffline(download: OfflineDownload) {
        OfflineDownloadStore.delete(getApplication(), download)
        offlineDownloads = OfflineDownloadStore.list(getApplication())
        // Mark the matching transfer record as cancelled.
        DownloadTransferStore.list(getApplication())
            .firstOrNull { it.systemId.toString() == download.id }
            ?.let {
                DownloadTransferStore.put(
                    getApplication(),
                    it.copy(percent = 0, phase = TransferPhase.CANCELLED)
                )
            }
        message = "Download removed."
    }

    fun clearCache() {
        getApplication<Application>().cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        repository.clearCatalogueCache()
        message = "Cache cleared. Your offline downloads were kept."
    }

    fun closeSeries() {
        resumeEpisodeTarget = null
        currentSeries = null; seriesEpisodes = emptyList()
        seriesSelectedSeason = null
        seriesSelectedEpisodeId = null
        screen = AppScreen.MAIN
    }
    fun closeSeriesEpisodes() {
        resumeEpisodeTarget = null
        seriesEpisodes = emptyList()
        seriesSelectedSeason = null
        seriesSelectedEpisodeId = null
        screen = AppScreen.SERIES_OVERVIEW
    }
    /**
     * Closes any offline server and removes temporary playback files. It then returns to series
     * details when episodes are loaded, to movie details when a movie is open, and to MAIN
     * otherwise.
     */
    fun closePlayer() {
        currentItem = null
        offlineVideoServer?.close()
        offlineVideoServer = null
        OfflineDownloadStore.clearTemporaryPlayback(getApplication())
        screen = when {
            currentSeries != null && seriesEpisodes.isNotEmpty() -> AppScreen.SERIES_DETAILS
            currentMovie != null -> AppScreen.MOVIE_DETAILS
            else -> AppScreen.MAIN
        }
    }

    // Favourites are persisted in the library prefs.
    fun isFavorite(item: MediaEntry) = "${item.kind}:${item.id}" in favoriteKeys
    /**
     * A new set is written each time, and the toast reports whether the item was added or removed.
     */
    fun toggleFavorite(item: MediaEntry) {
        val key = "${item.kind}:${item.id}"
        val added = key !in favoriteKeys
        favoriteKeys = if (added) favoriteKeys + key else favoriteKeys - key
        libraryPrefs.edit().putStringSet("favorites", favoriteKeys).apply()
        Toast.makeText(getApplication(), if (added) "Added to Favorites" else "Removed from Favorites", Toast.LENGTH_SHORT).show()
    }

    // Resumable entries whose item or series is loaded; falls back to the recent
    // keys when none match.
    fun continueWatching(): List<MediaEntry> {
        val loadedKeys = items.mapTo(HashSet()) { "${it.kind}:${it.id}" }
        // Episodes also match through parentSeriesId, so an episode stays listed while its series
        // is loaded even if the episode itself is not in items.
        val loadedSeries = items.filter { it.kind == MediaKind.SERIES }.mapTo(HashSet()) { it.id }
        val resumable = continueEntries.filter {
            "${it.kind}:${it.id}" in loadedKeys || it.parentSeriesId in loadedSeries
        }
        // The fallback keeps the order of recentKeys and drops keys whose item is not loaded.
        return resumable.ifEmpty { recentKeys.mapNotNull { key -> items.firstOrNull { "${it.kind}:${it.id}" == key } } }
    }

    /**
     * Removes the entry, matched by id and stream URL, and its recents key, which for an episode
     * is its series key.
     */
    fun removeFromContinueWatching(item: MediaEntry) {
        continueEntries = continueEntries.filterNot { it.id == item.id && it.streamUrl == item.streamUrl }
        val key = if (item.parentSeriesId.isNotBlank()) "${MediaKind.SERIES}:${item.parentSeriesId}" else "${item.kind}:${item.id}"
        recentKeys = recentKeys.filterNot { it == key }
        libraryPrefs.edit().putString("recent", recentKeys.joinToString("|")).apply()
        persistContinueEntries()
    }

    /**
     * Live-like items and positions under 10 seconds are ignored. The last 30 seconds count as
     * finished: 3,580,000 of 3,600,000 ms leaves 20,000 ms and removes the entry, while an unknown
     * duration (0 or less) always saves progress.
     */
    fun recordPlaybackProgress(item: MediaEntry, positionMs: Long, durationMs: Long) {
        if (item.kind.isLiveLike() || positionMs < 10_000L) return
        if (durationMs > 0 && durationMs - positionMs <= 30_000L) {
            // Natural completion must also drop a previously saved item; otherwise
            // the next launch can offer to resume an already-finished episode.
            continueEntries = continueEntries.filterNot { it.id == item.id && it.streamUrl == item.streamUrl }
        } else rememberContinue(item)
        persistContinueEntries()
    }

    /**
     * Moves the item to the front of Continue Watching, deduplicated by id plus stream URL and
     * capped at 30, and moves its recents key to the front. An episode is recorded under its
     * series key, e.g. "SERIES:12".
     */
    private fun rememberContinue(item: MediaEntry) {
        if (item.kind.isLiveLike()) return
        continueEntries = (listOf(item) + continueEntries.filterNot { it.id == item.id && it.streamUrl == item.streamUrl }).take(30)
        persistContinueEntries()
        val key = if (item.parentSeriesId.isNotBlank()) "${MediaKind.SERIES}:${item.parentSeriesId}" else "${item.kind}:${item.id}"
        recentKeys = (listOf(key) + recentKeys.filterNot { it == key }).take(30)
        libraryPrefs.edit().putString("recent", recentKeys.joinToString("|")).apply()
    }

    /**
     * Updates recents the same way but not Continue Watching; the key is always the item's own
     * kind and id.
     */
    private fun rememberRecent(item: MediaEntry) {
        val key = "${item.kind}:${item.id}"
        recentKeys = (listOf(key) + recentKeys.filterNot { it == key }).take(30)
        libraryPrefs.edit().putString("recent", recentKeys.joinToString("|")).apply()
    }

    /**
     * Runs from a property initializer. The sealed v2 value wins, and if it cannot be opened the
     * list is empty. The legacy plaintext is used only when no sealed value exists. Any failure
     * while reading or parsing gives an empty list.
     */
    private fun loadContinueEntries(): List<MediaEntry> = try {
        qaSeedLegacyContinue()
        val sealed = libraryPrefs.getString("continue_entries_v2", null)
        val legacy = libraryPrefs.getString("continue_entries", null)
        val raw = if (sealed != null) LibraryVault.open(sealed) ?: "[]" else legacy ?: "[]"
        // Re-seal any stored plaintext and remove the plaintext copy. If sealing
        // fails, the plaintext read above still serves the current launch.
        legacy?.let {
            if (sealed == null) {
                try {
                    // commit() writes synchronously, so the sealed copy is stored before the
                    // plaintext removal is queued.
                    libraryPrefs.edit().putString("continue_entries_v2", LibraryVault.seal(it)).commit()
                } catch (_: Throwable) {
                }
            }
            libraryPrefs.edit().remove("continue_entries").apply()
        }
        // Array items that are not JSON objects are dropped. Unknown kind names fall back to
        // MOVIE, and missing fields read as empty strings or 0.
        JSONArray(raw).let { array ->
            List(array.length()) { index -> array.optJSONObject(index)?.let { entry ->
                MediaEntry(
                    id = entry.optString(""),
                    name = entry.optString("name"),
                    streamUrl = entry.optString("url"),
                    kind = runCatching { MediaKind.valueOf(entry.optString("kind")) }.getOrDefault(MediaKind.MOVIE),
                    categoryId = entry.optString("categoryId"),
                    categoryName = entry.optString("categoryName"),
                    imageUrl = entry.optString("image"),
                    plot = entry.optString("plot"),
                    container = entry.optString("container"),
                    seasonNumber = entry.optInt("season"),
                    episodeNumber = entry.optInt("episode"),
                    parentSeriesId = entry.optString("parentId"),
                    parentSeriesName = entry.optString("parentName")
                )
            } }.filterNotNull().also { qaReportContinueStorage(it.size) }
        }
    } catch (_: Throwable) { emptyList() }

    /**
     * Serialises each entry under the field names loadContinueEntries reads, seals the JSON and
     * drops any legacy plaintext key. A sealing failure is swallowed, so the previously stored
     * value is kept.
     */
    private fun persistContinueEntries() {
        val array = JSONArray()
        continueEntries.forEach { item ->
            array.put(JSONObject().apply {
                put("", item.id)
                put("name", item.name)
                put("url", item.streamUrl)
                put("kind", item.kind.name)
                put("categoryId", item.categoryId)
                put("categoryName", item.categoryName)
                put("image", item.imageUrl)
                put("plot", item.plot)
                put("container", item.container)
                put("season", item.seasonNumber)
                put("episode", item.episodeNumber)
                put("parentId", item.parentSeriesId)
                put("parentName", item.parentSeriesName)
            })
        }
        runCatching {
            libraryPrefs.edit().putString("continue_entries_v2", LibraryVault.seal(array.toString())).remove("continue_entries").apply()
        }
    }

    /**
     * Force-refreshes every kind that is Ready or already has items; with none, only a hint is
     * shown. finally clears the flags even if refreshSections throws or is cancelled.
     */
    fun refresh() {
        if (busy) return
        val refreshKinds = MediaKind.entries.filter {
            sectionStates[it] is LoadState.Ready || items.any { item -> item.kind == it }
        }
        if (refreshKinds.isEmpty()) {
            message = "Open a section first, then Refresh will update it."
            return
        }
        busy = true
        catalogLoading = true
        message = "Refreshing playlist…"
        viewModelScope.launch {
            try {
                refreshSections(refreshKinds)
            } finally {
                busy = false
                catalogLoading = false
            }
        }
    }

    /**
     * Signs out and resets the catalogue and the series selection.
     */
    fun logout() {
        repository.logout()
        flowPrefs.edit().remove("adding_playlist").apply()
        addingPlaylist = false
        resetCatalogue()
        seriesSelectedSeason = null
        seriesSelectedEpisodeId = null
        tab = Tab.HOME
        // Leaving an active provider returns to the saved-list picker when one exists.
        screen = if (savedProfiles.isEmpty()) AppScreen.LOGIN else AppScreen.PROFILE_PICKER
    }

    private fun qaReportContinueStorage(count: Int) {}

    private fun qaSeedLegacyContinue() {}
}

private const val PLAYLIST_SWITCH_TIMEOUT_MS = 45_000L
