/*
 * Fetches a provider's catalogue, account status and per-item details, and turns them into
 * MediaEntry lists, keeping section lists in a disk cache. The active Profile lives both in memory
 * and in the credential vault. Login and the profile-switching methods change it, and the section
 * and detail loaders read it first, failing or returning an empty value when it is missing. Xtream
 * accounts, and M3U links that carry Xtream credentials, are served through player_api.php
 * requests built from server, username and password; other M3U links are downloaded whole and
 * parsed line by line. Most requests go through get, while streamXtream reads its catalogue
 * response incrementally.
 */
package com.dorrotra.streamplayer

import android.content.Context
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import java.io.InputStreamReader
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * A null receiver means no progress has arrived yet. Item counts use the default locale's
 * grouping. For example, 12345 items at 40 percent gives "40%  •  12,345 items" in an English
 * locale, and with no percent the result is "12,345 items loaded".
 */
fun SectionProgress?.describe(): String {
        if (this == null) return "Connecting to your provider…"
        val itemsLabel = String.format("%,d", items)
        return percent?.let { "$it%  •  $itemsLabel items" } ?: "$itemsLabel items loaded"
    }
/**
 * Missing status or exp_date keys read as empty strings; a null object reports no problem.
 */
fun subscriptionProblem(userInfo: JSONObject?): String? {
    if (userInfo == null) return null
    return subscriptionProblem(userInfo.optString("status"), userInfo.optString("exp_date"))
}
/**
 * exp_date is Unix seconds. A blank or non-numeric value becomes 0, which never counts as expired.
 * An Expired status (any case) or an expiry in 1..now is checked before Banned or Disabled. For
 * example, exp 100 with now 200 gives the expired message, while exp 0 with status Active gives
 * null.
 */
fun subscriptionProblem(statusRaw: String, expDateRaw: String, nowSeconds: Long = System.currentTimeMillis() / 1000L): String? {
    val status = statusRaw.trim()
    val exp = expDateRaw.trim().toLongOrNull() ?: 0L
    val expired = exp in 1..nowSeconds
    return when {
        status.equals("Expired", ignoreCase = true) || expired -> {
            // Seconds are multiplied by 1000 for Date, and the date suffix is omitted when no
            // expiry is known.
            val expiry = if (exp > 0L) " on ${SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(Date(exp * 1000L))}" else ""
            "Your IPTV subscription has expired$expiry. Please renew it with your IPTV provider."
        }
        status.equals("Banned", ignoreCase = true) || status.equals("Disabled", ignoreCase = true) ->
            "This IPTV account has been disabled by your provider. Please contact your IPTV provider."
        else -> null
    }
}

/**
 * One instance owns the vault, disk cache and HTTP client used by every method below.
 */
class StreamRepository(context: Context) {
    private val vault = CredentialVault(context)
    private val catalogueCache = CatalogueDiskCache(context)
    /**
     * Shared client with a 20 s connect timeout and a 90 s read timeout. It retries on connection
     * failure and follows redirects, including between HTTP and HTTPS.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(20L, TimeUnit.SECONDS)
        .readTimeout(90L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * Starts as the vault's active profile and can only be changed inside this class.
     */
    var profile: Profile? = vault.load()
        private set
    /**
     * Last account status reported by the provider. It is cleared when a login starts, on logout,
     * and when the active profile is switched or deleted.
     */
    var accountInfo: AccountInfo? = null
        internal set
    /**
     * Calls vault.loadAll on every access rather than keeping a copy.
     */
    val savedProfiles: List<Profile> get() = vault.loadAll()

    fun restoreSavedProfile(): Profile? {
        // Keeps an already active profile. Otherwise it falls back to the vault's active profile,
        // then to the first saved one, and returns null if there are none.
        if (profile == null) profile = vault.load() ?: vault.loadAll().firstOrNull()
        return profile
    }

    fun activateSavedProfile(saved: Profile) {
        // Account info is dropped only when switching to a profile that is not equal to the
        // current one.
        if (saved != profile) accountInfo = null
        profile = saved
        // Saved to the vault even when it equals the current profile.
        vault.save(saved)
    }

    fun cachedSections(): Map<MediaKind, List<MediaEntry>> {
        val active = profile ?: return emptyMap()
        // Kinds whose cache read gives null or an empty list are left out. An empty map therefore
        // means no profile is active or nothing usable is cached.
        return MediaKind.entries.mapNotNull { kind ->
            catalogueCache.read(active, kind, true)?.takeIf { it.isNotEmpty() }?.let { kind to it }
        }.toMap()
    }

    fun sectionCacheFresh(kind: MediaKind): Boolean {
        val active = profile
        // False when no profile is active; otherwise the cache decides freshness for this profile
        // and kind.
        return active != null && catalogueCache.isFresh(active, kind)
    }

    suspend fun login(
        input: Profile,
        onProgress: suspend (List<MediaEntry>) -> Unit = {}
    ): Result<List<MediaEntry>> = runCatching {
        // Every whitespace character is removed and trailing slashes are trimmed, so later code
        // can append "/player_api.php" directly.
        val cleaned = input.copy(
            server = input.server.filterNot { it.isWhitespace() }.trimEnd('/')
        )
        validate(cleaned)
        // Cleared before verification, so a failed login leaves no account info from earlier.
        accountInfo = null
        verifyProfile(cleaned)
        // The profile is adopted and saved only after verifyProfile returns. An exception anywhere
        // above leaves the previous profile active and becomes a failed Result.
        profile = cleaned
        vault.save(cleaned)
        emptyList()
    }

    suspend fun reload(
        onProgress: suspend (List<MediaEntry>) -> Unit = {}
    ): Result<List<MediaEntry>> {
        // Without an active profile this fails at once; otherwise the saved profile goes through
        // the full login path again, including cleaning and verification.
        val saved = profile ?: return Result.failure(IllegalStateException("Please add a playlist."))
        return login(saved, onProgress)
    }

    // Loads one section at a time; the disk cache is used unless a refresh is forced.
    suspend fun loadSection(
        kind: MediaKind,
        forceRefresh: Boolean = false,
        onProgress: (SectionProgress) -> Unit = {}
    ): Result<List<MediaEntry>> = runCatching {
        val active = profile ?: error("Please select a playlist first.")
        // A cached list is returned only when it is non-empty, so an empty cache entry still
        // triggers a network load.
        if (!forceRefresh) {
            val cached = catalogueCache.read(active, kind)
            if (!cached.isNullOrEmpty()) return@runCatching cached
        }
        // xtream is null only for M3U links without usable credentials. M3U links that carry
        // credentials use the Xtream API too.
        val xtream = when {
            active.type == SourceType.XTREAM -> active
            else -> xtreamProfileFromM3u(active)
        }
        val entries = if (xtream == null) {
            // The whole playlist is downloaded and parsed on every such call, and only entries
            // classified as this kind are kept.
            loadM3u(active).filter { it.kind == kind }
        } else {
            // Throws when the account is reported expired, banned or disabled, before any
            // catalogue request is made.
            ensureXtreamSubscription(xtream)
            loadXtreamSection(xtream, kind, onProgress)
        }
        // Empty results never overwrite an existing cache entry.
        if (entries.isNotEmpty()) catalogueCache.write(active, kind, entries)
        entries
    }

    // Activates the saved profile, then loads and caches each of its sections from the provider.
    suspend fun refreshPlaylist(saved: Profile): Result<Map<MediaKind, List<MediaEntry>>> = runCatching {
        // Activated first so that each loadSection call below reads this profile.
        activateSavedProfile(saved)
        // Kinds load in MediaKind declaration order with the cache bypassed. getOrThrow makes the
        // first failing kind fail the whole refresh, even though kinds loaded before it are
        // already cached. Kinds with no entries are left out of the result.
        MediaKind.entries.associateWith { loadSection(it, forceRefresh = true).getOrThrow() }.filterValues { it.isNotEmpty() }
    }

    fun clearCatalogueCache() {
        catalogueCache.clear()
    }

    /**
     * Only clearActive is called on the vault here, whereas deleteProfile calls delete.
     */
    fun logout() {
        profile = null
        accountInfo = null
        vault.clearActive()
    }

    fun deleteProfile(target: Profile) {
        vault.delete(target)
        // The session is cleared only when the deleted profile equals the active one.
        if (profile == target) {
            profile = null
            accountInfo = null
        }
    }

    // A series resolves to its first available episode.
    suspend fun resolvePlayable(item: MediaEntry): Result<MediaEntry> = runCatching {
        val active = profile ?: error("Playlist missing")
        val xtream = when {
            active.type == SourceType.XTREAM -> active
            else -> xtreamProfileFromM3u(active)
        }
        // Movies, live channels and items from M3U links without credentials are returned
        // unchanged and cause no request.
        if (item.kind != MediaKind.SERIES || xtream == null) return@runCatching item
        val url = "${xtream.server}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=get_series_info&series_id=${enc(item.id)}"
        val episodes = JSONObject(get(url)).optJSONObject("episodes") ?: error("No episodes were found.")
        // Season keys are sorted numerically with non-numeric keys last, so "10", "2", "x" becomes
        // "2", "10", "x". The first season with an object at index 0 supplies the episode.
        val first = episodes.keys().asSequence()
            .sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
            .mapNotNull { key ->
                episodes.optJSONArray(key)?.optJSONObject(0)
            }.firstOrNull() ?: error("No playable episode was found.")
        val id = first.optString("id")
        val ext = first.optString("container_extension", "")
        val title = "${item.name}" + first.optString("title", "Episode 1")
        // The episode URL follows the server/series/username/password/id.extension pattern, with
        // the credentials inserted as they are.
        val streamUrl = "${xtream.server}/series/${xtream.username}/${xtream.password}/$id.$ext"
        // The series entry is kept, but its id, name, stream URL and container are replaced by the
        // episode's.
        item.copy(id = id, name = title, streamUrl = streamUrl, container = ext)
    }

    suspend fun loadMovieInfo(movie: MediaEntry): Result<MovieInfo> = runCatching {
        val active = profile ?: error("Playlist missing")
        val xtream = when {
            active.type == SourceType.XTREAM -> active
            else -> xtreamProfileFromM3u(active)
        } ?: error("No details for M3U playlists.")
        val url = "${xtream.server.trimEnd('/')}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=get_vod_info&vod_id=${enc(movie.id)}"
        val info = JSONObject(get(url)).optJSONObject("info") ?: error("No details were supplied.")
        // Returns the first key whose trimmed value is non-blank and not the literal "null", else
        // an empty string. For example, a blank plot falls back to description.
        fun optional(vararg keys: String) = keys.firstNotNullOfOrNull { key ->
            info.optString(key).trim().takeIf { it.isNotBlank() && it != "null" }
        }.orEmpty()
        // year keeps only the first four characters, so a full release date string yields its
        // year.
        MovieInfo(
            plot = optional("plot", "description"),
            genre = optional("genre"),
            cast = optional("cast", "actors"),
            director = optional("director"),
            year = optional("releasedate", "release_date", "year").take(4),
            duration = optional("duration"),
            rating = optional("rating")
        )
    }

    suspend fun loadNowNext(channel: MediaEntry): Result<List<EpgProgramme>> = runCatching {
        val active = profile ?: error("Playlist missing")
        val xtream = when {
            active.type == SourceType.XTREAM -> active
            else -> xtreamProfileFromM3u(active)
        } ?: return@runCatching emptyList()
        // limit=2 is sent with the channel id to request two listings.
        val url = "${xtream.server.trimEnd('/')}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=get_short_epg&stream_id=${enc(channel.id)}&limit=2"
        // A response without epg_listings yields an empty list.
        val listings = JSONObject(get(url)).optJSONArray("epg_listings") ?: return@runCatching emptyList()
        buildList {
            for (i in 0 until listings.length()) {
                val item = listings.optJSONObject(i) ?: continue
                val text = item.optString("title")
                // Titles are usually Base64 encoded; plain text is kept when decoding fails.
                val title = runCatching { String(Base64.decode(text, Base64.DEFAULT)) }
                    .getOrDefault(text).trim()
                // Blank titles are dropped. Timestamps are Unix seconds, multiplied by 1000 into
                // milliseconds (1000 becomes 1000000), and missing ones read as 0.
                if (title.isNotBlank()) {
                    add(
                        EpgProgramme(
                            title,
                            item.optLong("start_timestamp") * 1000L,
                            item.optLong("stop_timestamp") * 1000L
                        )
                    )
                }
            }
        }
    }

    suspend fun loadSeriesEpisodes(series: MediaEntry): Result<List<MediaEntry>> = runCatching {
        val active = profile ?: error("Playlist missing")
        val xtream = when {
            active.type == SourceType.XTREAM -> active
            else -> xtreamProfileFromM3u(active)
        } ?: return@runCatching listOf(series)
        val url = "${xtream.server}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=get_series_info&series_id=${enc(series.id)}"
        val episodes = JSONObject(get(url)).optJSONObject("episodes")
            ?: error("No episodes were found.")
        // Parsing runs on Dispatchers.Default, and the repository itself is handed to
        // SeriesEpisodesBlock.
        withContext(Dispatchers.Default) { SeriesEpisodesBlock(episodes, series, xtream, this@StreamRepository).load() }
    }

    // Looks up poster artwork for a movie or series through the provider's info endpoints.
    suspend fun lookupArtwork(item: MediaEntry): String = withContext(Dispatchers.IO) {
        // Returns an empty string, not an error, when no profile is active, the link has no Xtream
        // credentials, or the item is live-like.
        val active = profile ?: return@withContext ""
        val xtream = if (active.type == SourceType.XTREAM) active else xtreamProfileFromM3u(active)
            ?: return@withContext ""
        if (item.kind.isLiveLike()) return@withContext ""
        // The action value includes the id parameter name, so a movie with id 123 ends in
        // action=get_vod_info&vod_id=123.
        val action = if (item.kind == MediaKind.SERIES) "get_series_info&series_id" else "get_vod_info&vod_id"
        val url = "${xtream.server}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=$action=${enc(item.id)}"
        // Unlike the Result-returning methods, network and JSON errors here propagate to the
        // caller.
        val root = JSONObject(get(url))
        // Objects are searched in order: info, movie_data, then the root object itself.
        val objects = listOfNotNull(root.optJSONObject("info"), root.optJSONObject("movie_data"), root)
        val keys = listOf("movie_image", "cover_big", "cover", "stream_icon", "poster_path", "backdrop_path")
        // Within each object the keys are tried in list order. Strings are taken as they are,
        // arrays contribute their first element, and the first non-blank value wins.
        val found = objects.asSequence().flatMap { source ->
            keys.asSequence().mapNotNull { key ->
                when (val value = source.opt(key)) {
                    is String -> value
                    is JSONArray -> value.optString(0)
                    else -> null
                }
            }
        }.firstOrNull { it.isNotBlank() }.orEmpty()
        // Relative and protocol-less paths are resolved against the Xtream server.
        normalizeImageUrl(xtream.server, found)
    }

    /**
     * Checks only the profile's form, without network access. It requires a non-blank name, a
     * server that parses as a URI with scheme http or https once whitespace is removed, and, for
     * Xtream, non-blank credentials. Each failed check throws IllegalArgumentException with a
     * message meant for the user.
     */
    private fun validate(p: Profile) {
        require(p.name.isNotBlank()) { "Playlist name is required." }
        val uri = runCatching { URI(p.server.filterNot { it.isWhitespace() }) }.getOrNull()
        require(uri?.scheme in listOf("http", "https")) {
            "Enter a valid HTTP or HTTPS URL."
        }
        if (p.type == SourceType.XTREAM) {
            require(p.username.isNotBlank() && p.password.isNotBlank()) {
                "Username and password are required."
            }
        }
    }

    /**
     * Accepts an auth value of "true" in any case, any integer text equal to 1 such as "01", or an
     * Active status with any auth other than "0" and "00". For example, auth "" with status Active
     * passes and auth "0" fails. The subscription check runs next, and accountInfo is set only
     * when both pass.
     */
    internal suspend fun authenticateXtream(p: Profile) {
        val url = "${p.server.trimEnd('/')}/player_api.php?username=${enc(p.username)}&password=${enc(p.password)}"
        val root = JSONObject(get(url))
        val user = root.optJSONObject("user_info")
        val auth = user?.optString("auth").orEmpty().trim()
        val authenticated = auth.equals("true", ignoreCase = true) ||
                auth.toIntOrNull() == 1 ||
                ((user?.optString("status").equals("Active", ignoreCase = true)) &&
                        auth != "0" && auth != "00")
        require(authenticated) {
            // The provider's message is used when present, otherwise a generic rejection text.
            user?.optString("message").orEmpty().ifBlank { "The provider rejected these credentials." }
        }
        subscriptionProblem(user)?.let { error(it) }
        // Missing fields default to Active status and to zero for the expiry and connection
        // counts.
        accountInfo = AccountInfo(
            status = user?.optString("status", "Active").orEmpty(),
            expiresAt = user?.optLong("exp_date", 0L) ?: 0L,
            activeConnections = user?.optInt("active_cons", 0) ?: 0,
            maxConnections = user?.optInt("max_connections", 0) ?: 0
        )
    }

    /**
     * Never rejects credentials. If the request fails, the reply is not JSON, or it has no
     * user_info, it returns without throwing.
     */
    private suspend fun ensureXtreamSubscription(p: Profile) {
        val url = "${p.server.trimEnd('/')}/player_api.php?username=${enc(p.username)}&password=${enc(p.password)}"
        val user = runCatching { JSONObject(get(url)).optJSONObject("user_info") }.getOrNull() ?: return
        // Stored before the check below, so account info is current even when a subscription
        // problem then throws.
        accountInfo = AccountInfo(
            status = user.optString("status", "Active"),
            expiresAt = user.optLong("exp_date", 0L),
            activeConnections = user.optInt("active_cons", 0),
            maxConnections = user.optInt("max_connections", 0)
        )
        subscriptionProblem(user)?.let { error(it) }
    }

    // Derives Xtream credentials from an M3U link whose query carries a username and password.
    internal fun xtreamProfileFromM3u(p: Profile): Profile? {
        // Unparsable links, and paths not ending in /get.php (any case), give null.
        val uri = runCatching { URI(p.server) }.getOrNull() ?: return null
        if (!uri.path.orEmpty().endsWith("/get.php", ignoreCase = true)) return null
        // Each query part is split at its first '=' and URL-decoded. Parts without '=' are
        // dropped, and a repeated name keeps its last value.
        val query = uri.rawQuery.orEmpty().split('&').mapNotNull { part ->
            val pair = part.split('=', limit = 2)
            if (pair.size == 2) URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair[1], "UTF-8")
            else null
        }.toMap()
        val username = query["username"].orEmpty()
        val password = query["password"].orEmpty()
        if (username.isBlank() || password.isBlank()) return null
        // The base is the directory of get.php: a path /x/get.php gives /x, and /get.php gives an
        // empty base, leaving only scheme and authority.
        val base = uri.path.orEmpty().substringBeforeLast("/").trimEnd('/')
        val server = "${uri.scheme}://${uri.rawAuthority}$base"
        // Name and EPG URL are kept, and the type becomes XTREAM for the player_api requests.
        return Profile(p.name, SourceType.XTREAM, server, username, password, p.epgUrl)
    }

    // Reads the catalogue array item by item so large responses are never buffered whole;
    // live and radio rows are told apart while they are read.
    internal suspend fun streamXtream(
        url: String,
        p: Profile,
        kind: MediaKind,
        categories: Map<String, String>,
        onProgress: (SectionProgress) -> Unit = {}
    ): List<MediaEntry> = withContext(Dispatchers.IO) {
        // Presized at 4096 entries and grows past that as needed.
        val entries = ArrayList<MediaEntry>(4096)
        client.newCall(
            Request.Builder().url(url)
                .header("User-Agent", "IPTVSmartersPlayer")
                .build()
        ).execute().use { response ->
            if (!response.isSuccessful) throw IllegalArgumentException("Server error ${response.code}")
            // Content length is null when the server does not send it, and progress then carries
            // no percent.
            val total = response.body.contentLength().takeIf { it > 0L }
            // The byte count read through this wrapper drives the percentage.
            val stream = CountingInputStream(response.body.byteStream())
            // If the first token is not an array, for example an error object, the section comes
            // back empty without an error.
            JsonReader(InputStreamReader(stream, Charsets.UTF_8).buffered(65536)).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_ARRAY) return@use
                reader.beginArray()
                var index = 0
                while (reader.hasNext()) {
                    // Cancellation of the calling coroutine is checked between items, so a large
                    // download can stop part way.
                    ensureActive()
                    // Progress is reported before items 0, 500, 1000 and so on, using the number
                    // of entries kept so far. The percent is bytes read times 100 over the total,
                    // capped at 99; for example, 3 MB of 4 MB gives 75.
                    if (index++ % 500 == 0) {
                        onProgress(
                            SectionProgress(
                                entries.size,
                                total?.let { (stream.count * 100L / it).toInt().coerceIn(0, 99) }
                            )
                        )
                    }
                    // Array elements that are not objects are skipped.
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) { reader.skipValue(); continue }
                    // Per-item defaults: a missing name gives "Untitled" and a missing category
                    // gives "0".
                    var id = ""; var name = "Untitled"; var rawCategory = "0"
                    var icon = ""; var plot = ""; var rating = ""; var ext = ""; var type = ""; var modified = 0L
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // Series rows take their id from series_id, and other kinds from
                        // stream_id; the other field is skipped. Of last_modified and added, the
                        // first one read with a numeric value sets modified, and once it is set,
                        // later ones are skipped.
                        when (reader.nextName()) {
                            "stream_id" -> if (kind != MediaKind.SERIES) id = reader.stringValue() else reader.skipValue()
                            "series_id" -> if (kind == MediaKind.SERIES) id = reader.stringValue() else reader.skipValue()
                            "name" -> name = reader.stringValue().ifBlank { "Untitled" }
                            "category_id" -> rawCategory = reader.stringValue().ifBlank { "0" }
                            "stream_icon", "cover_big", "movie_image", "backdrop_path", "cover", "icon", "logo", "category_icon" -> {
                                // Several image fields are accepted; the first non-blank one in
                                // the object's field order is kept.
                                val value = reader.stringValue()
                                if (icon.isBlank()) icon = value
                            }
                            "plot" -> plot = reader.stringValue()
                            "rating" -> rating = reader.stringValue()
                            "container_extension" -> ext = reader.stringValue()
                            "stream_type" -> type = reader.stringValue()
                            "last_modified", "added" ->
                                if (modified == 0L) modified = reader.stringValue().toLongOrNull() ?: 0L
                                else reader.skipValue()
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Rows without an id are dropped.
                    if (id.isBlank()) continue
                    // Category names come from the caller's map keyed by category_id; unknown ids
                    // give an empty name.
                    val categoryName = categories[rawCategory].orEmpty()
                    // A row counts as radio by its stream type, a category name mentioning radio
                    // or music, or an audio extension. The RADIO section keeps only such rows and
                    // the LIVE section excludes them.
                    val looksRadio = type.contains("radio", true) ||
                            categoryName.contains("radio", true) ||
                            categoryName.contains("music", true) ||
                            ext.lowercase() in setOf("mp3", "aac", "m4a", "ogg", "flac")
                    if (kind == MediaKind.RADIO && !looksRadio) continue
                    if (kind == MediaKind.LIVE && looksRadio) continue
                    // Missing extensions get a default per kind: ts for live, mp3 for radio and
                    // series, mp4 for movies.
                    if (ext.isBlank()) ext = when (kind) {
                        MediaKind.LIVE -> "ts"
                        MediaKind.RADIO, MediaKind.SERIES -> "mp3"
                        MediaKind.MOVIE -> "mp4"
                    }
                    val base = p.server.trimEnd('/')
                    // Series rows get no stream URL here; resolvePlayable builds an episode URL
                    // later.
                    val streamUrl = when (kind) {
                        MediaKind.LIVE, MediaKind.RADIO -> "$base/live/${p.username}/${p.password}/$id.$ext"
                        MediaKind.MOVIE -> "$base/movie/${p.username}/${p.password}/$id.$ext"
                        MediaKind.SERIES -> ""
                    }
                    // Blank category names fall back to Radio in the radio section and
                    // Uncategorized elsewhere; icons are resolved against the server.
                    entries.add(
                        MediaEntry(
                            id, name, streamUrl, kind, rawCategory,
                            categoryName.ifBlank { if (kind == MediaKind.RADIO) "Radio" else "Uncategorized" },
                            normalizeImageUrl(base, icon), plot, rating, ext,
                            modified
                        )
                    )
                }
                reader.endArray()
            }
        }
        entries
    }

    /**
     * Reads any scalar as text so numeric and string ids are treated alike. Numbers keep their
     * text and booleans become "true" or "false". Null and nested objects or arrays are consumed
     * and become an empty string.
     */
    private fun JsonReader.stringValue(): String = when (peek()) {
        JsonToken.STRING, JsonToken.NUMBER -> nextString()
        JsonToken.BOOLEAN -> nextBoolean().toString()
        JsonToken.NULL -> {
            nextNull()
            ""
        }
        else -> {
            skipValue()
            ""
        }
    }

    /**
     * Attributes from each #EXTINF line apply to the next non-blank line that does not start with
     * '#'. That line is taken as both the stream URL and the entry id. The attributes are then
     * reset, so a URL without its own #EXTINF gets defaults, and other '#' lines are ignored.
     */
    internal suspend fun loadM3u(
        p: Profile,
        onProgress: suspend (List<MediaEntry>) -> Unit = {}
    ): List<MediaEntry> = withContext(Dispatchers.IO) {
        val content = get(p.server)
        val entries = mutableListOf<MediaEntry>()
        var name = "Untitled"
        var group = "Uncategorized"
        var logo = ""
        var plot = ""
        var rating = ""
        var timeshiftDays = 0
        var archiveUrl = ""
        content.lineSequence().forEach { line ->
            val text = line.trim()
            when {
                text.startsWith("#EXTINF", true) -> {
                    // The display name is the text after the first comma, so a line ending in
                    // ",News 24" gives "News 24".
                    name = text.substringAfter(',').ifBlank { "Untitled" }
                    group = m3uAttribute(text, "group-title").ifBlank { "Uncategorized" }
                    logo = m3uAttribute(text, "tvg-logo")
                    plot = m3uAttribute(text, "description")
                    rating = m3uAttribute(text, "rating")
                    // Negative or non-numeric timeshift values become 0.
                    timeshiftDays = m3uAttribute(text, "timeshift").toIntOrNull()?.coerceAtLeast(0) ?: 0
                    archiveUrl = m3uAttribute(text, "catchup-source")
                }
                text.isNotBlank() && !text.startsWith('#') -> {
                    val kind = classifyM3u(group, name, text)
                    // The group serves as both category id and category name.
                    entries.add(
                        MediaEntry(
                            text,
                            name,
                            text,
                            kind,
                            group,
                            group,
                            normalizeImageUrl(p.server, logo),
                            plot,
                            rating,
                            catchupSource = archiveUrl,
                            catchupDays = timeshiftDays
                        )
                    )
                    name = "Untitled"
                    group = "Uncategorized"
                    logo = ""
                    plot = ""
                    rating = ""
                    timeshiftDays = 0
                    archiveUrl = ""
                }
            }
        }
        entries
    }

    /**
     * Group, title and URL are searched together in lower case. Series markers are checked first,
     * then movie, then radio, so text holding both a series and a movie marker becomes SERIES.
     * Anything unmatched is LIVE.
     */
    private fun classifyM3u(group: String, title: String, url: String): MediaKind {
        val evidence = listOf(group, title, url).joinToString(" ").lowercase()
        fun any(vararg markers: String) = markers.any { evidence.contains(it) }
        return when {
            any("series", "season", "episode", "tv show", "netflix series", "/series/") -> MediaKind.SERIES
            any("movie", "movies", "vod", "film", "cinema", "netflix", "prime video", "/movie/") -> MediaKind.MOVIE
            any("radio", "music", "audio", "podcast", ".mp3", ".aac", ".ogg", "fm ") -> MediaKind.RADIO
            else -> MediaKind.LIVE
        }
    }

    /**
     * Returns the trimmed value of the first name="value" pair, or an empty string when there is
     * none; for example, group-title="News" gives "News". The name is regex-escaped, so dashes
     * match literally.
     */
    private fun m3uAttribute(line: String, name: String): String {
        val pattern = Regex("" + Regex.escape(name) + "=\"([^\"]*)\"")
        return pattern.find(line)?.groupValues?.drop(1)?.firstOrNull { it.isNotBlank() }?.trim().orEmpty()
    }

    // Tries each user agent in turn, since some providers only answer particular clients.
    internal suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        // Each failure, including a non-2xx status or a blank body, is recorded and the next agent
        // is tried. The first non-blank body is returned at once.
        var lastError: Throwable? = null
        for (agent in listOf("IPTVSmartersPlayer", "", "Dalvik/2.1.0 (Linux; U; Android 13)", "SampleViewer/0.5")) {
            runCatching {
                // Accept-Encoding identity asks for an uncompressed body.
                client.newCall(
                    Request.Builder()
                        .url(url)
                        .header("User-Agent", agent)
                        .header("Accept", "application/json, text/plain, */*")
                        .header("Accept-Encoding", "identity")
                        .build()
                ).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalArgumentException("Server error ${response.code}")
                    response.body.string().also {
                        require(it.isNotBlank()) { "Provider returned an empty response." }
                    }
                }
            }.onSuccess { return@withContext it }
                .onFailure { lastError = it }
        }
        // After all four attempts fail, the last error is rethrown, so callers see the final
        // agent's failure.
        throw lastError ?: IllegalStateException("Provider could not be reached.")
    }

    /**
     * Escaped slashes are unescaped and spaces become %20. Protocol-relative values take the
     * base's scheme, or https when the base has none. Root-relative values are appended to the
     * base with its trailing slashes removed. Other relative values are joined with one slash, but
     * only when the base parses with a scheme. Absolute http(s) values and blank values pass
     * through unchanged.
     */
    internal fun normalizeImageUrl(base: String, value: String): String {
        var url = value.trim().trim(*charArrayOf()).replace("\\/", "/").replace(" ", "%20")
        val uri = runCatching { URI(base) }.getOrNull()
        if (url.startsWith("//")) {
            url = "${uri?.scheme ?: "https"}:$url"
        } else if (url.startsWith("/")) {
            url = base.trimEnd('/') + url
        } else if (!url.startsWith("http://", true) && !url.startsWith("https://", true) &&
            url.isNotBlank() && uri?.scheme != null
        ) {
            url = base.trimEnd('/') + "/" + url.trimStart('/')
        }
        return url
    }

    /**
     * Form-encodes query values in UTF-8, so spaces become + and an & or = in credentials stays
     * inside its parameter.
     */
    internal fun enc(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())
}
