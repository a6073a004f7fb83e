package com.dorrotra.streamplayer

import android.content.Context
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import java.io.InputStreamReader
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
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

class StreamRepository(context: Context) {
    private val vault = CredentialVault(context)
    private val catalogueCache = CatalogueDiskCache(context)
    private val client = OkHttpClient.Builder()
        .connectTimeout(20L, TimeUnit.SECONDS)
        .readTimeout(90L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    var profile: Profile? = vault.load()
        private set
    var accountInfo: AccountInfo? = null
        private set
    val savedProfiles: List<Profile> get() = vault.loadAll()

    fun restoreSavedProfile(): Profile? {
        if (profile == null) profile = vault.load() ?: vault.loadAll().firstOrNull()
        return profile
    }

    fun activateSavedProfile(saved: Profile) {
        profile = saved
        vault.save(saved)
    }

    fun cachedSections(): Map<MediaKind, List<MediaEntry>> {
        val active = profile ?: return emptyMap()
        return MediaKind.entries.mapNotNull { kind ->
            catalogueCache.read(active, kind, true)?.takeIf { it.isNotEmpty() }?.let { kind to it }
        }.toMap()
    }

    fun sectionCacheFresh(kind: MediaKind): Boolean {
        val active = profile
        return active != null && catalogueCache.isFresh(active, kind)
    }

    suspend fun login(
        input: Profile,
        onProgress: suspend (List<MediaEntry>) -> Unit = {}
    ): Result<List<MediaEntry>> = runCatching {
        val cleaned = input.copy(
            server = input.server.filterNot { it.isWhitespace() }.trimEnd(*charArrayOf())
        )
        validate(cleaned)
        verifyProfile(cleaned)
        profile = cleaned
        vault.save(cleaned)
        emptyList()
    }

    suspend fun reload(
        onProgress: suspend (List<MediaEntry>) -> Unit = {}
    ): Result<List<MediaEntry>> {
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
        if (!forceRefresh) {
            val cached = catalogueCache.read(active, kind)
            if (!cached.isNullOrEmpty()) return@runCatching cached
        }
        val xtream = when {
            active.type == SourceType.XTREAM -> active
            else -> xtreamProfileFromM3u(active)
        }
        val entries = if (xtream == null) {
            loadM3u(active).filter { it.kind == kind }
        } else {
            ensureXtreamSubscription(xtream)
            loadXtreamSection(xtream, kind, onProgress)
        }
        if (entries.isNotEmpty()) catalogueCache.write(active, kind, entries)
        entries
    }

    fun clearCatalogueCache() {
        catalogueCache.clear()
    }

    fun logout() {
        profile = null
        accountInfo = null
        vault.clearActive()
    }

    fun deleteProfile(target: Profile) {
        vault.delete(target)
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
        if (item.kind != MediaKind.SERIES || xtream == null) return@runCatching item
        val url = "${xtream.server}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=get_series_info&series_id=${enc(item.id)}"
        val episodes = JSONObject(get(url)).optJSONObject("episodes") ?: error("No episodes were found.")
        val first = episodes.keys().asSequence()
            .sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
            .mapNotNull { key ->
                episodes.optJSONArray(key)?.optJSONObject(0)
            }.firstOrNull() ?: error("No playable episode was found.")
        val id = first.optString("")
        val ext = first.optString("container_extension", "")
        val title = "${item.name}" + first.optString("title", "Episode 1")
        val streamUrl = "${xtream.server}/series/${xtream.username}/${xtream.password}/$id.$ext"
        item.copy(id = id, name = title, url = streamUrl, containerExtension = ext)
    }

    suspend fun loadMovieInfo(movie: MediaEntry): Result<MovieInfo> = runCatching {
        val active = profile ?: error("Playlist missing")
        val xtream = when {
            active.type == SourceType.XTREAM -> active
            else -> xtreamProfileFromM3u(active)
        } ?: error("No details for M3U playlists.")
        val url = "${xtream.server.trimEnd(*charArrayOf())}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=get_vod_info&vod_id=${enc(movie.id)}"
        val info = JSONObject(get(url)).optJSONObject("info") ?: error("No details were supplied.")
        fun optional(vararg keys: String) = keys.firstNotNullOfOrNull { key ->
            info.optString(key).trim().takeIf { it.isNotBlank() && it != "null" }
        }.orEmpty()
        MovieInfo(
            plot = optional("plot", "description"),
            genre = optional("genre"),
            cast = optional("cast", "actors"),
            director = optional("director"),
            releaseDate = optional("releasedate", "release_date", "year").take(4),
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
        val url = "${xtream.server.trimEnd(*charArrayOf())}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=get_short_epg&stream_id=${enc(channel.id)}&limit=2"
        val listings = JSONObject(get(url)).optJSONArray("epg_listings") ?: return@runCatching emptyList()
        buildList {
            for (i in 0 until listings.length()) {
                val item = listings.optJSONObject(i) ?: continue
                val text = item.optString("title")
                // Titles are usually Base64 encoded; plain text is kept when decoding fails.
                val title = runCatching { String(Base64.decode(text, Base64.DEFAULT)) }
                    .getOrDefault(text).trim()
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
        withContext(Dispatchers.Default) {
            buildList {
                val seasons = episodes.keys()
                while (seasons.hasNext()) {
                    val season = seasons.next()
                    val items = episodes.optJSONArray(season) ?: continue
                    for (index in 0 until items.length()) {
                        val item = items.optJSONObject(index) ?: continue
                        val id = item.optString("")
                        if (id.isNotBlank()) {
                            val extension = item.optString("container_extension", "mp4")
                            add(
                                MediaEntry(
                                    id = id,
                                    name = "${series.name}" +
                                            item.optString("title", "Episode ${index + 1}"),
                                    url = "${xtream.server}/series/${xtream.username}/${xtream.password}/$id.$extension",
                                    kind = MediaKind.SERIES,
                                    containerExtension = extension
                                )
                            )
                        }
                    }
                }
            }.sortedBy { it.name }
        }
    }

    // Looks up poster artwork for a movie or series through the provider's info endpoints.
    suspend fun lookupArtwork(item: MediaEntry): String = withContext(Dispatchers.IO) {
        val active = profile ?: return@withContext ""
        val xtream = if (active.type == SourceType.XTREAM) active else xtreamProfileFromM3u(active)
            ?: return@withContext ""
        if (isLiveLike(item.kind)) return@withContext ""
        val action = if (item.kind == MediaKind.SERIES) "get_series_info&series_id" else ""
        val url = "${xtream.server}/player_api.php?username=${enc(xtream.username)}" +
                "&password=${enc(xtream.password)}&action=$action=${enc(item.id)}"
        val root = JSONObject(get(url))
        val objects = listOfNotNull(root.optJSONObject("info"), root.optJSONObject("movie_data"), root)
        val keys = listOf("movie_image", "cover_big", "cover", "stream_icon", "poster_path", "backdrop_path")
        val found = objects.asSequence().flatMap { source ->
            keys.asSequence().mapNotNull { key ->
                when (val value = source.opt(key)) {
                    is String -> value
                    is JSONArray -> value.optString(0)
                    else -> null
                }
            }
        }.firstOrNull { it.isNotBlank() }.orEmpty()
        normalizeImageUrl(xtream.server, found)
    }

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

    // Checks that the provider accepts the profile before it is saved.
    private suspend fun verifyProfile(p: Profile) = withContext(Dispatchers.IO) {
        when (p.type) {
            SourceType.XTREAM -> authenticateXtream(p)
            SourceType.M3U -> {
                val xtream = xtreamProfileFromM3u(p)
                if (xtream != null) authenticateXtream(xtream) else {
                    val response = get(p.server)
                    if (!response.contains("#EXTINF", ignoreCase = true) &&
                        !response.contains("#EXTM3U", ignoreCase = true)
                    ) throw IllegalArgumentException("This is not a valid M3U playlist.")
                    accountInfo = null
                }
            }
        }
    }

    private suspend fun authenticateXtream(p: Profile) {
        val url = "${p.server.trimEnd(*charArrayOf())}/player_api.php?username=${enc(p.username)}&password=${enc(p.password)}"
        val root = JSONObject(get(url))
        val user = root.optJSONObject("user_info")
        val auth = user?.optString("auth").orEmpty().trim()
        val authenticated = auth.equals("true", ignoreCase = true) ||
                auth.toIntOrNull() == 1 ||
                ((user?.optString("status").equals("Active", ignoreCase = true)) &&
                        auth != "0" && auth != "00")
        require(authenticated) {
            user?.optString("message").orEmpty().ifBlank { "The provider rejected these credentials." }
        }
        subscriptionProblem(user)?.let { error(it) }
        accountInfo = AccountInfo(
            status = user?.optString("status", "Active").orEmpty(),
            expirationDateUnix = user?.optLong("exp_date", 0L) ?: 0L,
            activeConnections = user?.optInt("active_cons", 0) ?: 0,
            maxConnections = user?.optInt("max_connections", 0) ?: 0
        )
    }

    private suspend fun ensureXtreamSubscription(p: Profile) {
        val url = "${p.server.trimEnd(*charArrayOf())}/player_api.php?username=${enc(p.username)}&password=${enc(p.password)}"
        val user = runCatching { JSONObject(get(url)).optJSONObject("user_info") }.getOrNull() ?: return
        accountInfo = AccountInfo(
            status = user.optString("status", "Active"),
            expirationDateUnix = user.optLong("exp_date", 0L),
            activeConnections = user.optInt("active_cons", 0),
            maxConnections = user.optInt("max_connections", 0)
        )
        subscriptionProblem(user)?.let { error(it) }
    }

    // Derives Xtream credentials from an M3U link whose query carries a username and password.
    private fun xtreamProfileFromM3u(p: Profile): Profile? {
        val uri = runCatching { URI(p.server) }.getOrNull() ?: return null
        if (!uri.path.orEmpty().endsWith("", ignoreCase = true)) return null
        val query = uri.rawQuery.orEmpty().split(*charArrayOf()).mapNotNull { part ->
            val pair = part.split(*charArrayOf(), limit = 2)
            if (pair.size == 2) URLDecoder.decode(pair[0], "UTF-8") to URLDecoder.decode(pair[1], "UTF-8")
            else null
        }.toMap()
        val username = query["username"].orEmpty()
        val password = query["password"].orEmpty()
        if (username.isBlank() || password.isBlank()) return null
        val base = uri.path.orEmpty().substringBeforeLast("").trimEnd(*charArrayOf())
        val server = "${uri.scheme}://${uri.rawAuthority}$base"
        return Profile(p.name, SourceType.XTREAM, server, username, password, p.epgUrl)
    }

    private suspend fun loadXtreamSection(
        p: Profile,
        kind: MediaKind,
        onProgress: (SectionProgress) -> Unit = {}
    ): List<MediaEntry> = coroutineScope {
        val base = "${p.server.trimEnd(*charArrayOf())}/player_api.php?username=${enc(p.username)}" +
                "&password=${enc(p.password)}"
        val (streamAction, categoryAction) = when (kind) {
            MediaKind.LIVE, MediaKind.RADIO -> "get_live_streams" to "get_live_categories"
            MediaKind.MOVIE -> "get_vod_streams" to "get_vod_categories"
            MediaKind.SERIES -> "get_series" to "get_series_categories"
        }
        val categories = async {
            runCatching { parseCategories(get("$base&action=$categoryAction")) }.getOrDefault(emptyMap())
        }
        streamXtream("$base&action=$streamAction", p, kind, categories.await(), onProgress)
            .distinctBy { "${it.kind}:${it.id}" }
    }

    // Loads the live, movie and series catalogues together.
    private suspend fun loadXtream(p: Profile): List<MediaEntry> = coroutineScope {
        val requests = listOf(
            Triple("live_streams", "live_categories", MediaKind.LIVE),
            Triple("vod_streams", "vod_categories", MediaKind.MOVIE),
            Triple("series", "series_categories", MediaKind.SERIES)
        )
        requests.map { (action, categoryAction, kind) ->
            async {
                parseXtream(
                    get("${p.server}/player_api.php?username=${enc(p.username)}&password=${enc(p.password)}&action=get_$action"),
                    p,
                    kind,
                    parseCategories(get("${p.server}/player_api.php?username=${enc(p.username)}&password=${enc(p.password)}&action=get_$categoryAction"))
                )
            }
        }.awaitAll().flatten().distinctBy { "${it.kind}:${it.id}" }
    }

    private suspend fun parseCategories(raw: String): Map<String, String> = withContext(Dispatchers.Default) {
        val array = JSONArray(raw)
        buildMap {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                put(item.optString("category_id"), item.optString("category_name"))
            }
        }
    }

    private suspend fun parseXtream(
        raw: String,
        p: Profile,
        kind: MediaKind,
        categories: Map<String, String>
    ): List<MediaEntry> = withContext(Dispatchers.Default) {
        val array = JSONArray(raw)
        val base = p.server.trimEnd(*charArrayOf())
        buildList(array.length()) {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val id = item.optString(if (kind == MediaKind.SERIES) "series_id" else "stream_id")
                if (id.isBlank()) continue
                val ext = item.optString("container_extension")
                val url = when (kind) {
                    MediaKind.LIVE, MediaKind.RADIO -> "$base/live/${p.username}/${p.password}/$id.$ext"
                    MediaKind.MOVIE -> "$base/movie/${p.username}/${p.password}/$id.$ext"
                    MediaKind.SERIES -> ""
                }
                val categoryId = item.optString("category_id").ifBlank { "0" }
                add(
                    MediaEntry(
                        id,
                        item.optString("name").ifBlank { "Untitled" },
                        url,
                        kind,
                        categoryId,
                        categories[categoryId].orEmpty().ifBlank { "Uncategorized" },
                        normalizeImageUrl(base, item.optString("stream_icon").ifBlank { item.optString("cover") }),
                        item.optString("plot"),
                        item.optString("rating"),
                        ext,
                        item.optString("added").toLongOrNull() ?: 0L
                    )
                )
            }
        }
    }

    // Reads the catalogue array item by item so large responses are never buffered whole;
    // live and radio rows are told apart while they are read.
    private suspend fun streamXtream(
        url: String,
        p: Profile,
        kind: MediaKind,
        categories: Map<String, String>,
        onProgress: (SectionProgress) -> Unit = {}
    ): List<MediaEntry> = withContext(Dispatchers.IO) {
        val entries = ArrayList<MediaEntry>(4096)
        client.newCall(
            Request.Builder().url(url)
                .header("User-Agent", "IPTVSmartersPlayer")
                .build()
        ).execute().use { response ->
            if (!response.isSuccessful) throw IllegalArgumentException("Server error ${response.code}")
            val total = response.body.contentLength().takeIf { it > 0L }
            val stream = CountingInputStream(response.body.byteStream())
            JsonReader(InputStreamReader(stream, Charsets.UTF_8).buffered(65536)).use { reader ->
                if (reader.peek() != JsonToken.BEGIN_ARRAY) return@use
                reader.beginArray()
                var index = 0
                while (reader.hasNext()) {
                    ensureActive()
                    if (index++ % 500 == 0) {
                        onProgress(
                            SectionProgress(
                                entries.size,
                                total?.let { (stream.count * 100L / it).toInt().coerceIn(0, 99) }
                            )
                        )
                    }
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) { reader.skipValue(); continue }
                    var id = ""; var name = "Untitled"; var rawCategory = "0"
                    var icon = ""; var plot = ""; var rating = ""; var ext = ""; var type = ""; var modified = 0L
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "stream_id" -> if (kind != MediaKind.SERIES) id = reader.stringValue() else reader.skipValue()
                            "series_id" -> if (kind == MediaKind.SERIES) id = reader.stringValue() else reader.skipValue()
                            "name" -> name = reader.stringValue().ifBlank { "Untitled" }
                            "category_id" -> rawCategory = reader.stringValue().ifBlank { "0" }
                            "stream_icon", "cover_big", "movie_image", "backdrop_path", "cover", "icon", "logo", "category_icon" -> {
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
                    if (id.isBlank()) continue
                    val categoryName = categories[rawCategory].orEmpty()
                    val looksRadio = type.contains("radio", true) ||
                            categoryName.contains("radio", true) ||
                            categoryName.contains("music", true) ||
                            ext.lowercase() in setOf("", "", "", "", "")
                    if (kind == MediaKind.RADIO && !looksRadio) continue
                    if (kind == MediaKind.LIVE && looksRadio) continue
                    if (ext.isBlank()) ext = when (kind) {
                        MediaKind.LIVE -> ""
                        MediaKind.RADIO, MediaKind.SERIES -> ""
                        MediaKind.MOVIE -> ""
                    }
                    val base = p.server.trimEnd(*charArrayOf())
                    val streamUrl = when (kind) {
                        MediaKind.LIVE, MediaKind.RADIO -> "$base/live/${p.username}/${p.password}/$id.$ext"
                        MediaKind.MOVIE -> "$base/movie/${p.username}/${p.password}/$id.$ext"
                        MediaKind.SERIES -> ""
                    }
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

    private suspend fun loadM3u(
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
                    name = text.substringAfter(',').ifBlank { "Untitled" }
                    group = m3uAttribute(text, "group-title").ifBlank { "Uncategorized" }
                    logo = m3uAttribute(text, "tvg-logo")
                    plot = m3uAttribute(text, "description")
                    rating = m3uAttribute(text, "rating")
                    timeshiftDays = m3uAttribute(text, "timeshift").toIntOrNull()?.coerceAtLeast(0) ?: 0
                    archiveUrl = m3uAttribute(text, "catchup-source")
                }
                text.isNotBlank() && !text.startsWith('#') -> {
                    val kind = classifyM3u(group, name, text)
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

    private fun classifyM3u(group: String, title: String, url: String): MediaKind {
        val evidence = listOf(group, title, url).joinToString(" ").lowercase()
        fun any(vararg markers: String) = markers.any { evidence.contains(it) }
        return when {
            any("series", "season", "episode", "tv show", "netflix series", "/series/") -> MediaKind.SERIES
            any("movie", "movies", "", "film", "cinema", "netflix", "prime video", "/movie/") -> MediaKind.MOVIE
            any("", "", "", "", "", "", "", "") -> MediaKind.RADIO
            else -> MediaKind.LIVE
        }
    }

    private fun m3uAttribute(line: String, name: String): String {
        val pattern = Regex("" + Regex.escape(name) + "")
        return pattern.find(line)?.groupValues?.drop(1)?.firstOrNull { it.isNotBlank() }?.trim().orEmpty()
    }

    // Tries each user agent in turn, since some providers only answer particular clients.
    private suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        var lastError: Throwable? = null
        for (agent in listOf("IPTVSmartersPlayer", "", "Dalvik/2.1.0 (Linux; U; Android 13)", "SampleViewer/0.5")) {
            runCatching {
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
        throw lastError ?: IllegalStateException("Provider could not be reached.")
    }

    private fun normalizeImageUrl(base: String, value: String): String {
        var url = value.trim().trim(*charArrayOf()).replace("\\/", "/").replace(" ", "%20")
        val uri = runCatching { URI(base) }.getOrNull()
        if (url.startsWith("//")) {
            url = "${uri?.scheme ?: "https"}:$url"
        } else if (url.startsWith("/")) {
            url = base.trimEnd(*charArrayOf()) + url
        } else if (!url.startsWith("http://", true) && !url.startsWith("https://", true) &&
            url.isNotBlank() && uri?.scheme != null
        ) {
            url = base.trimEnd(*charArrayOf()) + "/" + url.trimStart(*charArrayOf())
        }
        return url
    }

    private fun enc(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())
}
