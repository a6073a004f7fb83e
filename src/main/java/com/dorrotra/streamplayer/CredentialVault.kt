package com.dorrotra.streamplayer

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Keeps the saved playlists and the active one, sealed with a Keystore key. */
class CredentialVault(context: Context) {
    private val prefs = context.getSharedPreferences("fds_credentials", Context.MODE_PRIVATE)
    private val key by lazy { keystoreKey("fds_credentials") }

    fun load(): Profile? = prefs.getString("active", null)?.let { openText(key, it) }?.let { fromJson(JSONObject(it)) }

    fun loadAll(): List<Profile> {
        val array = prefs.getString("profiles", null)?.let { openText(key, it) }?.let(::JSONArray) ?: return emptyList()
        return List(array.length()) { fromJson(array.getJSONObject(it)) }
    }

    /** Saves [profile] as the active playlist, replacing a saved one with the same source and user. */
    fun save(profile: Profile) {
        val all = loadAll().filterNot { it.type == profile.type && it.server == profile.server && it.username == profile.username } + profile
        prefs.edit().putString("active", sealText(key, toJson(profile).toString())).putString("profiles", sealAll(all)).apply()
    }

    fun clearActive() {
        prefs.edit().remove("active").apply()
    }

    fun delete(profile: Profile) {
        val edit = prefs.edit().putString("profiles", sealAll(loadAll() - profile))
        if (load() == profile) edit.remove("active")
        edit.apply()
    }

    private fun sealAll(profiles: List<Profile>) = sealText(key, JSONArray(profiles.map(::toJson)).toString())

    private fun toJson(p: Profile) = JSONObject().put("name", p.name).put("type", p.type.name).put("server", p.server)
        .put("username", p.username).put("password", p.password).put("epg", p.epgUrl)

    private fun fromJson(o: JSONObject) = Profile(o.getString("name"), SourceType.valueOf(o.getString("type")), o.getString("server"),
        o.optString("username"), o.optString("password"), o.optString("epg"))
}
