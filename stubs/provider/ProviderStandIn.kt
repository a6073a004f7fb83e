// Stand-in for an IPTV provider (an Xtream Codes style panel), which can't be had here: a small HTTP server on
// 127.0.0.1 that answers every request the app makes from a catalogue file. Run it with
// `mvn -q compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=provider.ProviderStandInKt -Dexec.args="stubs/provider/sample-catalogue.json 8089"`.
package provider

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class ProviderStandIn(private val catalogue: JSONObject, port: Int = 0) : AutoCloseable {
    /**
     * Listens on loopback only, so only this machine can reach it, unlike a provider. Port 0 lets
     * the system pick a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = exchange.requestURI.path
        val stream = Regex("^/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.(\\w+)$").find(path)
        when {
            path == "/player_api.php" -> json(exchange, playerApi(query))
            path == "/get.php" || path.endsWith(".m3u") ->
                if (authorised(query["username"], query["password"])) text(exchange, 200, m3u(query), "audio/x-mpegurl")
                else text(exchange, 401, "Unauthorized", "text/plain")
            stream != null -> {
                val (kind, user, pass, id) = stream.destructured
                val entry = findStream(kind, id)
                // Streams are synthetic bytes of a fixed size (200 000 unless the entry sets
                // size), not media. Live channels end like files here, whereas a provider's live
                // streams run on without end.
                if (!authorised(user, pass) || entry == null) text(exchange, 404, "Not found", "text/plain")
                else bytes(exchange, payload(id, entry.optInt("size", 200_000)))
            }
            else -> text(exchange, 404, "Not found", "text/plain")
        }
    }

    /**
     * Accepts only the catalogue's single username and password, where a provider keeps many
     * accounts.
     */
    private fun authorised(user: String?, pass: String?) = user == catalogue.getString("username") && pass == catalogue.getString("password")

    private fun playerApi(query: Map<String, String>): Any {
        if (!authorised(query["username"], query["password"])) {
            return JSONObject().put("user_info", JSONObject().put("auth", 0).put("message", "Invalid username or password."))
        }
        val category = query["category_id"]
        fun list(name: String) = catalogue.optJSONArray(name) ?: JSONArray()
        fun filtered(name: String, drop: String) = JSONArray(objects(list(name))
            .filter { category == null || it.optString("category_id") == category }
            .map { JSONObject(it.toString()).apply { remove(drop) } })
        return when (query["action"]) {
            null -> JSONObject().put("user_info", JSONObject(catalogue.getJSONObject("user_info").toString()).put("auth", 1)
                .put("username", catalogue.getString("username")))
            "get_live_categories" -> list("live_categories")
            "get_vod_categories" -> list("vod_categories")
            "get_series_categories" -> list("series_categories")
            "get_live_streams" -> filtered("live", "epg")
            "get_vod_streams" -> filtered("vod", "info")
            "get_series" -> filtered("series", "seasons")
            "get_series_info" -> objects(list("series")).firstOrNull { it.optString("series_id") == query["series_id"] }?.let { series ->
                JSONObject().put("info", JSONObject().put("name", series.optString("name")).put("cover", series.optString("cover"))
                    .put("plot", series.optString("plot"))).put("episodes", series.optJSONObject("seasons") ?: JSONObject())
            } ?: JSONObject()
            "get_vod_info" -> objects(list("vod")).firstOrNull { it.optString("stream_id") == query["vod_id"] }?.let { movie ->
                JSONObject().put("info", movie.optJSONObject("info") ?: JSONObject()).put("movie_data", JSONObject()
                    .put("stream_id", movie.optString("stream_id")).put("name", movie.optString("name"))
                    .put("container_extension", movie.optString("container_extension")))
            } ?: JSONObject()
            "get_short_epg" -> {
                val limit = query["limit"]?.toIntOrNull() ?: 4
                val epg = objects(list("live")).firstOrNull { it.optString("stream_id") == query["stream_id"] }?.optJSONArray("epg") ?: JSONArray()
                JSONObject().put("epg_listings", JSONArray(objects(epg).take(limit).map {
                    JSONObject().put("title", Base64.getEncoder().encodeToString(it.optString("title").toByteArray()))
                        .put("start_timestamp", it.optLong("start")).put("stop_timestamp", it.optLong("stop"))
                }))
            }
            else -> JSONArray()
        }
    }

    private fun m3u(query: Map<String, String>): String = buildString {
        val user = query["username"]
        val pass = query["password"]
        val base = url
        fun groups(name: String) = objects(catalogue.optJSONArray(name) ?: JSONArray())
            .associate { it.optString("category_id") to it.optString("category_name") }
        fun entry(name: String, group: String, logo: String, link: String) {
            append("#EXTINF:-1 tvg-name=\"$name\" tvg-logo=\"$logo\" group-title=\"$group\",$name\n$link\n")
        }
        append("#EXTM3U\n")
        val live = groups("live_categories")
        objects(catalogue.optJSONArray("live") ?: JSONArray()).forEach {
            entry(it.optString("name"), live[it.optString("category_id")].orEmpty(), it.optString("stream_icon"),
                "$base/live/$user/$pass/${it.optString("stream_id")}.${it.optString("container_extension").ifBlank { "ts" }}")
        }
        val vod = groups("vod_categories")
        objects(catalogue.optJSONArray("vod") ?: JSONArray()).forEach {
            entry(it.optString("name"), "Movies: " + vod[it.optString("category_id")].orEmpty(), it.optString("stream_icon"),
                "$base/movie/$user/$pass/${it.optString("stream_id")}.${it.optString("container_extension")}")
        }
        objects(catalogue.optJSONArray("series") ?: JSONArray()).forEach { series ->
            val seasons = series.optJSONObject("seasons") ?: JSONObject()
            seasons.keys().forEach { season ->
                objects(seasons.getJSONArray(season)).forEach {
                    entry("${series.optString("name")} S${season}E${it.optInt("episode_num")}", "Series: ${series.optString("name")}",
                        series.optString("cover"), "$base/series/$user/$pass/${it.optString("id")}.${it.optString("container_extension")}")
                }
            }
        }
    }

    private fun findStream(kind: String, id: String): JSONObject? = when (kind) {
        "live" -> objects(catalogue.optJSONArray("live") ?: JSONArray()).firstOrNull { it.optString("stream_id") == id }
        "movie" -> objects(catalogue.optJSONArray("vod") ?: JSONArray()).firstOrNull { it.optString("stream_id") == id }
        else -> objects(catalogue.optJSONArray("series") ?: JSONArray()).flatMap { series ->
            val seasons = series.optJSONObject("seasons") ?: JSONObject()
            seasons.keys().asSequence().flatMap { objects(seasons.getJSONArray(it)) }.toList()
        }.firstOrNull { it.optString("id") == id }
    }

    private fun json(exchange: HttpExchange, body: Any) = text(exchange, 200, body.toString(), "application/json")

    private fun text(exchange: HttpExchange, status: Int, body: String, type: String) {
        val data = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, data.size.toLong())
        exchange.responseBody.write(data)
    }

    /** Serves [data] whole, or the one byte range asked for (206), or 416 when the range lies outside it. */
    private fun bytes(exchange: HttpExchange, data: ByteArray) {
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        val range = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split('-', limit = 2)
        if (range == null) {
            exchange.sendResponseHeaders(200, data.size.toLong())
            exchange.responseBody.write(data)
            return
        }
        val start = range[0].toLongOrNull() ?: (data.size - (range[1].toLongOrNull() ?: 0L))
        val end = if (range[0].isEmpty() || range[1].isEmpty()) data.size - 1L else minOf(range[1].toLong(), data.size - 1L)
        if (start < 0 || start > end || start >= data.size) {
            exchange.responseHeaders.add("Content-Range", "bytes */${data.size}")
            exchange.sendResponseHeaders(416, -1)
            return
        }
        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${data.size}")
        exchange.sendResponseHeaders(206, end - start + 1)
        exchange.responseBody.write(data, start.toInt(), (end - start + 1).toInt())
    }

    companion object {
        private fun objects(array: JSONArray) = List(array.length()) { array.getJSONObject(it) }

        /** The bytes of a stream: the same pattern for the same id on every request. */
        fun payload(id: String, size: Int) = ByteArray(size) { (it * 31 + id.hashCode()).toByte() }
    }
}

fun main(args: Array<String>) {
    val server = ProviderStandIn(JSONObject(File(args.getOrElse(0) { "stubs/provider/sample-catalogue.json" }).readText()),
        args.getOrNull(1)?.toInt() ?: 0)
    println("Provider stand-in at ${server.url}/  (username and password in the catalogue file)")
    Thread.currentThread().join()
}
