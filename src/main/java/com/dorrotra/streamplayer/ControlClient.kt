/*
 * Asks a remote control service whether the player may run, and keeps enough of the last verified
 * answer to decide offline for a limited time. Every request carries a fresh random nonce.
 * executeSigned accepts a reply only if its payload verifies against a bundled RSA public key and
 * echoes that nonce, and it refreshes last_ok on success. check tries bootstrap, maintenance,
 * version floor, stored token, device grant, trial and free access in that order, caching each
 * granted config. When that online path throws, check falls back to the cached config, the age of
 * last_ok and a stored wall-clock watermark; activation and restore store a token and then rerun
 * check.
 */
package com.dorrotra.streamplayer

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Patterns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import java.util.concurrent.TimeUnit

class ControlClient(private val context: Context) {
    companion object {
        /**
         * Ten minutes: how far the clock may sit behind the highest time seen, or last_ok may sit
         * ahead of now, before the time is treated as wrong. For example, a watermark of
         * 1,000,000,000 ms still accepts a now of 999,400,000 ms.
         */
        private const val CLOCK_TOLERANCE_MS = 10 * 60 * 1000L
    }

    /**
     * All persisted state lives here: device id, activation token, entitlement flags, last_ok,
     * clock watermark, cached config, classification values and reminder day.
     */
    private val prefs = context.getSharedPreferences("fds_stream_control", Context.MODE_PRIVATE)
    /**
     * Blocking client used by executeSigned, reached only through withContext(Dispatchers.IO)
     * callers. A connect or read timeout throws, which callers turn into an error state or a cache
     * fallback.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Returns the stored id, creating and saving it on first use so later requests from this
     * install send the same value.
     */
    private fun getDeviceId(): String {
        prefs.getString("device_id", null)?.let { return it }
        val id = createDeviceId()
        prefs.edit().putString("device_id", id).apply()
        return id
    }

    /** Hash of the Android id and device identity; a random UUID when no Android id is available. */
    private fun createDeviceId(): String {
        // A null ANDROID_ID becomes empty, so the blank check below covers both cases.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        if (androidId.isBlank()) {
            return UUID.randomUUID().toString()
        }
        // The '|' separators keep fields from running together, and the package name makes the id
        // differ between apps on one device.
        val raw = "$androidId|${context.packageName}|${Build.MANUFACTURER}|${Build.MODEL}"
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // Each byte is formatted as two lowercase hex digits, giving 64 characters; a byte of -1
        // becomes 'ff'.
        return digest.joinToString("") { "%02x".format(it) }
    }

    /** Fetches the signed Play catalog for this device. */
    internal suspend fun playCatalog(): JSONObject = withContext(Dispatchers.IO) {
        // Any network, signature or nonce failure propagates to the caller as an exception.
        postSigned("play/catalog", JSONObject().put("device_id", getDeviceId()))
    }

    /** Claim a Play purchase. May issue the key. */
    internal suspend fun verifyPlayPurchase(token: String, product: String): PlayBillingGateway.Verification = withContext(Dispatchers.IO) {
        // Sends the same device id and label as the other device calls, plus the classification
        // email, which is empty when none is stored.
        val response = postSigned(
            "play/verify",
            JSONObject()
                .put("device_id", getDeviceId())
                .put("purchase_token", token)
                .put("product_id", product)
                .put("version_code", 137)
                .put("device_label", "${Build.MANUFACTURER} ${Build.MODEL}")
                .put("customer_email", classificationEmail()),
        )
        // A key counts only when ok, acknowledged and a non-blank key are all present; an
        // expires_at of 0 or a missing one becomes null.
        if (response.optBoolean("ok") && response.optBoolean("acknowledged") && response.optString("activation_key").isNotBlank()) {
            PlayBillingGateway.Verification.KeyIssued(
                key = response.getString("activation_key"),
                email = response.optString("customer_email"),
                emailSent = response.optBoolean("email_sent"),
                plan = response.optString("plan"),
                expiresAt = response.optLong("expires_at").takeIf { it > 0 },
            )
        } else if (response.optBoolean("rejected")) {
            // Only an explicit rejection lands here; anything else, such as ok without a key,
            // falls through to Retry.
            PlayBillingGateway.Verification.Rejected
        } else {
            PlayBillingGateway.Verification.Retry
        }
    }

    /**
     * Resolves the current access state. Online, the first matching rule wins. An exception from
     * bootstrap, status or trial calls abandons the online path for the cached state. The device
     * call is wrapped in runCatching, so its failure only skips that one step.
     */
    suspend fun check(): ControlState = withContext(Dispatchers.IO) {
        clockRolledBack(System.currentTimeMillis()) // advance the clock watermark
        // Set when a stored token is no longer valid, so a later TrialExpired can carry the
        // server's lapse details.
        var phoneActivationLapse: PremiumLapse? = null
        try {
            // Missing bootstrap fields take the defaults below; for example, no trial_days gives
            // 15 and no update_url gives an empty string.
            val bootstrap = getSigned("bootstrap")
            val config = bootstrap.let { data -> ControlConfig(
                freeAccess = data.optBoolean("free_access", false),
                trialEnabled = data.optBoolean("trial_enabled", false),
                trialDays = data.optInt("trial_days", 15),
                freeUntil = data.optLong("free_until").takeIf { it > 0L },
                countdownEnabled = data.optBoolean("countdown_enabled", false),
                countdownLabel = data.optString("countdown_label", "Free access ends in"),
                latestVersionCode = data.optInt("latest_version_code", 137),
                minimumVersionCode = data.optInt("minimum_version_code", 0),
                updateUrl = data.optString("update_url"),
                purchaseUrl = data.optString("purchase_url"),
                purchaseLabel = data.optString("purchase_label", "Buy now"),
            ) }
            // Maintenance is checked before the version floor, so it wins even for an outdated
            // build.
            if (bootstrap.optBoolean("maintenance", false)) return@withContext ControlState.Maintenance(bootstrap.optString("maintenance_message", "Temporarily unavailable."))
            // Compares the literal 137, the same value sent as version_code, with the server
            // minimum: a minimum of 138 blocks, and 137 passes.
            if (137 < config.minimumVersionCode) {
                return@withContext ControlState.UpdateRequired("This version is no longer supported. Please update to continue.", config.updateUrl)
            }
            // Always null here, so control continues.
            qaAccessOverride(config)?.let { return@withContext it }
            // A stored token is rechecked before any device lookup.
            prefs.getString("activation_token", null)?.let { token ->
                val activation = postSigned("status", JSONObject()
                    .put("token", token)
                    .put("device_id", getDeviceId()))
                // A retryable reply returns an error without touching premium_entitlement, so a
                // temporary server problem leaves the stored flag as it was.
                if (activation.optBoolean("retryable")) return@withContext ControlState.Error("Purchase verification is temporarily unavailable. Please retry.")
                if (activation.optBoolean("ok")) {
                    prefs.edit().putBoolean("premium_entitlement", true).apply()
                    // Premium clears the free and countdown fields. play=true marks auto-renewal,
                    // and an expires_at of 0 or less means no expiry.
                    val fresh = config.copy(freeAccess = false, premiumAccess = true, freeUntil = null, countdownEnabled = false,
                        premiumExpiresAt = activation.optLong("expires_at").takeIf { it > 0L }, premiumAutoRenews = activation.optBoolean("play"))
                    // Cached so the offline fallback and canOpenDownloadsOffline can reuse this
                    // config.
                    cacheConfig(fresh)
                    return@withContext ControlState.Allowed(fresh)
                }
                // The entitlement is cleared, but the token stays stored, so the next check asks
                // the status endpoint again.
                prefs.edit().putBoolean("premium_entitlement", false).apply()
                // Premium lapsed: keep the server's lapse details.
                phoneActivationLapse = premiumLapseFrom(activation)
            }
            // Lets the server grant premium to this device without a key; a failure yields null
            // and moves on to the trial and free rules.
            val device = runCatching { postSigned("device/status", JSONObject()
                .put("device_id", getDeviceId())
                .put("device_label", "${Build.MANUFACTURER} ${Build.MODEL}")
                .put("version_code", 137)) }.getOrNull()
            // Only an ok reply with a non-blank token counts, and storing that token routes later
            // checks through the status call above.
            if (device?.optBoolean("ok") == true && device.optString("token").isNotBlank()) {
                prefs.edit().putString("activation_token", device.getString("token")).putBoolean("premium_entitlement", true).putLong("last_ok", System.currentTimeMillis()).apply()
                val fresh = config.copy(freeAccess = false, premiumAccess = true, freeUntil = null, countdownEnabled = false)
                cacheConfig(fresh)
                return@withContext ControlState.Allowed(fresh)
            }
            // With trials enabled, the trial service decides and the bootstrap free_access flag is
            // never consulted.
            if (config.trialEnabled) {
                val trial = postSigned("trial/status", JSONObject()
                    .put("device_id", getDeviceId())
                    .put("device_label", "${Build.MANUFACTURER} ${Build.MODEL}")
                    .put("version_code", 137))
                // trial_active drives both access and the countdown, and trial_expires_at stays in
                // seconds, matching the offline comparison with now/1000.
                val trialConfig = config.copy(
                    freeAccess = trial.optBoolean("trial_active", false),
                    premiumAccess = false,
                    trialDays = trial.optInt("trial_days", config.trialDays),
                    freeUntil = trial.optLong("trial_expires_at").takeIf { it > 0L },
                    countdownEnabled = trial.optBoolean("trial_active", false),
                    countdownLabel = "Free trial ends in",
                )
                cacheConfig(trialConfig)
                // An inactive trial reports TrialExpired together with any lapse found above.
                return@withContext if (trialConfig.freeAccess) ControlState.Allowed(trialConfig)
                else ControlState.TrialExpired(trialConfig, lapse = phoneActivationLapse)
            }
            // Public free access applies only when trials are off.
            if (config.freeAccess) {
                val publicConfig = config.copy(premiumAccess = false)
                cacheConfig(publicConfig)
                return@withContext ControlState.Allowed(publicConfig)
            }
            // A lapsed premium with no other access reports TrialExpired. Its cached config has no
            // access flags, so a later offline check does not grant access from it.
            phoneActivationLapse?.let { lapse ->
                val expiredConfig = config.copy(freeAccess = false, premiumAccess = false, freeUntil = null, countdownEnabled = false)
                cacheConfig(expiredConfig)
                return@withContext ControlState.TrialExpired(expiredConfig, lapse = lapse)
            }
            // Reached when there is no token, no device grant, no trial and no free access.
            return@withContext ControlState.ActivationRequired()
        } catch (e: Exception) {
            // Fall back to the cached state below.
        }

        // Play-backed access must be confirmed online.
        if (prefs.getBoolean("play_entitlement", false)) {
            return@withContext ControlState.Error("Connect to verify your Google Play access.")
        }

        val now = System.currentTimeMillis()
        // The call at the top already raised the watermark to the then-current time, so this only
        // trips when now is more than ten minutes behind a high recorded earlier.
        if (clockRolledBack(now)) return@withContext ControlState.Error("Your device date and time look incorrect. Set the correct date and time, then connect to the internet.")
        val last = prefs.getLong("last_ok", 0)
        // Premium comes from the separate entitlement flag, not the cached JSON, so clearing the
        // flag removes cached premium.
        val cachedConfig = readCachedConfig().copy(premiumAccess = prefs.getBoolean("premium_entitlement", false))
        // A negative elapsed value means last_ok lies in the future, and up to ten minutes of that
        // is tolerated. last_ok one hour ago passes, while 48 hours ago, eleven minutes ahead, or
        // never set (0) gives the error below.
        val elapsed = now - last
        // The cached state is honoured only within 48 hours of the last successful sync.
        if (elapsed < -CLOCK_TOLERANCE_MS || elapsed >= 2 * 24 * 60 * 60 * 1000L || !prefs.contains("cached_config")) {
            return@withContext ControlState.Error("Acme control service could not be reached. Check your internet connection and try again.")
        }
        return@withContext when {
            cachedConfig.premiumAccess -> ControlState.Allowed(cachedConfig)
            // freeUntil is in seconds, and a missing one counts as 0, so a trial with no stored
            // end is treated as expired even when free_access was cached true.
            cachedConfig.trialEnabled && (cachedConfig.freeUntil ?: 0L) <= System.currentTimeMillis() / 1000L -> ControlState.TrialExpired(cachedConfig.copy(freeAccess = false))
            cachedConfig.freeAccess -> ControlState.Allowed(cachedConfig)
            else -> ControlState.ActivationRequired()
        }
    }

    /**
     * On success, stores the token, clears the Play flag and returns the result of a fresh check.
     * A network, signature or nonce failure becomes an Error carrying the exception message.
     */
    suspend fun activate(key: String): ControlState = withContext(Dispatchers.IO) {
        try {
            // Trimming and uppercasing make ' abcd-12 ' and 'ABCD-12' send the same key.
            val normalized = key.trim().uppercase()
            val data = postSigned("activate", JSONObject()
                .put("license_key", normalized)
                .put("device_id", getDeviceId())
                .put("device_label", "${Build.MANUFACTURER} ${Build.MODEL}")
                .put("version_code", 137))
            // A reply that is not ok keeps the user at activation, showing the server message.
            if (!data.optBoolean("ok")) return@withContext ControlState.ActivationRequired(data.optString("message", "Activation failed."))
            // The token is stored before check runs, so check takes the status path with it.
            prefs.edit().putString("activation_token", data.getString("token")).putBoolean("play_entitlement", false).putLong("last_ok", System.currentTimeMillis()).apply()
            check()
        } catch (exception: Exception) { ControlState.Error(exception.message ?: "Activation failed.") }
    }

    /**
     * Starts a restore for the trimmed, lowercased email; the challenge in the reply is what
     * confirmRestore later sends back with the code.
     */
    suspend fun requestRestore(email: String): RestoreRequestResult = withContext(Dispatchers.IO) {
        try {
            val data = postSigned("restore/request", JSONObject()
                .put("email", email.trim().lowercase())
                .put("device_id", getDeviceId()))
            // optString yields empty strings when the message or challenge is missing.
            RestoreRequestResult(data.optBoolean("ok"), data.optString("message"), data.optString("challenge"))
        } catch (exception: Exception) {
            RestoreRequestResult(false, exception.message ?: "Verification request failed.")
        }
    }

    /**
     * Exchanges the challenge and code for a token, then reruns check; unlike activate, it leaves
     * play_entitlement unchanged.
     */
    suspend fun confirmRestore(challenge: String, code: String): ControlState = withContext(Dispatchers.IO) {
        try {
            val data = postSigned("restore/confirm", JSONObject()
                .put("challenge", challenge)
                .put("code", code)
                .put("device_id", getDeviceId())
                .put("device_label", "${Build.MANUFACTURER} ${Build.MODEL}")
                .put("version_code", 137))
            // A failed confirm returns ActivationRequired with the server's message, or a default
            // one when the message is missing.
            if (!data.optBoolean("ok")) return@withContext ControlState.ActivationRequired(data.optString("message", "Premium restore failed."))
            prefs.edit().putString("activation_token", data.getString("token")).putLong("last_ok", System.currentTimeMillis()).apply()
            check()
        } catch (exception: Exception) { ControlState.Error(exception.message ?: "Premium restore failed.") }
    }

    /**
     * Looks up where a purchase for this email should go; unlike most calls, it sends no device
     * id.
     */
    suspend fun routePurchase(email: String): PurchaseRouteResult = withContext(Dispatchers.IO) {
        try {
            val data = postSigned("purchase/route", JSONObject().put("email", email.trim().lowercase()))
            PurchaseRouteResult(data.optBoolean("ok"), data.optString("message"), data.optString("route_url"))
        } catch (exception: Exception) {
            PurchaseRouteResult(false, exception.message ?: "Purchase service could not be reached.")
        }
    }

    /** WhatsApp support link, routed to the reseller's number for linked users. */
    suspend fun supportWhatsAppUrl(): String = withContext(Dispatchers.IO) {
        // A lookup happens only for a classified, reseller-linked email; otherwise phone stays
        // null.
        val email = classificationEmail()
        // The route URL is used only when it has the messaging-link prefix checked below. The
        // phone is the text after that prefix up to any '?', so a tail of '123?text=hi' gives
        // '123'. A failed call or any other URL gives null.
        val phone = if (email.isBlank() || !prefs.getBoolean("classification_reseller_linked", false)) null
        else runCatching { postSigned("purchase/route", JSONObject().put("email", email)).optString("route_url") }
            .getOrNull()?.takeIf { it.startsWith("https://wa.me/") }?.substringAfter("wa.me/")?.substringBefore('?')
        // A null or blank phone falls back to the built-in number.
        SupportHelp.whatsAppUrl(phone?.takeIf { it.isNotBlank() } ?: "15555550100")
    }

    /** The last email the customer classified with, lowercased; empty when none. */
    fun classificationEmail(): String = prefs.getString("classification_email", "").orEmpty()

    /**
     * Whether downloaded titles may open with no internet right now, judged from the cached config
     * and the time of the last successful sync.
     */
    fun canOpenDownloadsOffline(): Boolean {
        // With nothing downloaded there is nothing to open, so no further checks run.
        if (OfflineDownloadStore.list(context).isEmpty()) return false
        // This call also advances the watermark.
        if (clockRolledBack(System.currentTimeMillis())) return false
        // The config is written only by check after a signed reply, so its absence means no
        // verified sync has been cached.
        if (prefs.getString("cached_config", null).isNullOrBlank()) return false
        // Cached JSON that fails to parse counts as no access.
        val cached = runCatching { readCachedConfig() }.getOrNull() ?: return false
        // OfflineAccessPolicy makes the decision, including the age limit on last_ok. Premium
        // needs both the cached flag and the stored entitlement.
        return OfflineAccessPolicy.permitsDownloads(
            nowMillis = System.currentTimeMillis(),
            lastVerifiedMillis = prefs.getLong("last_ok", 0L),
            hasSignedAccessCache = true, // a config is cached only from a verified response
            premiumVerified = cached.premiumAccess && prefs.getBoolean("premium_entitlement", false),
            freeAccess = cached.freeAccess,
            trialEnabled = cached.trialEnabled,
            trialExpiresAtSeconds = cached.freeUntil,
        )
    }

    /**
     * Premium playback for an offline session: needs offline download access, the stored premium
     * entitlement and a premium cached config.
     */
    fun offlinePremiumAccess(): Boolean {
        // The entitlement flag is checked before the cache is read, so a cleared entitlement beats
        // a cached premium config.
        if (!canOpenDownloadsOffline() || !prefs.getBoolean("premium_entitlement", false)) return false
        return runCatching { readCachedConfig().premiumAccess }.getOrDefault(false)
    }

    /** The customer's saved marketing preference (default: opted in). */
    fun marketingOptIn(): Boolean = prefs.getBoolean("marketing_opt_in", true)

    /**
     * Sends the email and the marketing choice over a signed channel and records whether a reseller
     * is linked. A null [marketingOptIn] leaves the stored choice unchanged.
     */
    suspend fun classifyCustomer(email: String, marketingOptIn: Boolean? = null): CustomerClassification = withContext(Dispatchers.IO) {
        val normalized = email.trim().lowercase()
        // An invalid address returns before anything is stored or sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(normalized).matches()) {
            return@withContext CustomerClassification(false, message = "Enter a valid email address.")
        }
        // The new choice is saved even if the call below fails.
        if (marketingOptIn != null) prefs.edit().putBoolean("marketing_opt_in", marketingOptIn).apply()
        try {
            val payload = JSONObject()
                .put("email", normalized)
                .put("device_id", getDeviceId())
                .put("device_label", "${Build.MANUFACTURER} ${Build.MODEL}")
                .put("version_code", 137)
                .put("source", "website")
            // The opt-in is sent only after a choice has been saved, so the default of true is
            // never sent for a customer who never chose.
            if (prefs.contains("marketing_opt_in")) payload.put("marketing_opt_in", marketingOptIn())
            val data = postSigned("customer/classify", payload)
            // A reply without reseller_linked is treated as unverified, even when ok is true.
            if (!data.optBoolean("ok") || !data.has("reseller_linked")) {
                return@withContext CustomerClassification(false, message = data.optString("message", "Please try again."))
            }
            val linked = data.getBoolean("reseller_linked")
            // These three values feed classificationEmail, supportWhatsAppUrl and the offline
            // fallback below.
            prefs.edit().putString("classification_email", normalized).putBoolean("classification_reseller_linked", linked).putBoolean("classification_verified", true).apply()
            CustomerClassification(true, linked)
        } catch (e: Exception) {
            // Unreachable service: reuse an earlier verified classification of the same email.
            if (prefs.getBoolean("classification_verified", false) && prefs.getString("classification_email", null) == normalized) CustomerClassification(
                verified = true,
                linked = prefs.getBoolean("classification_reseller_linked", false),
            ) else CustomerClassification(
                verified = false,
                message = "Acme account service is temporarily unavailable. Please try again shortly.",
            )
        }
    }

    /**
     * Makes 16 random bytes, written as 32 hex digits, drawn fresh for every request so that a
     * recorded reply cannot answer a later one.
     */
    private fun newNonce(): String {
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * The nonce travels in the query and in a header, because a GET has no body to carry it.
     */
    private fun getSigned(path: String): JSONObject {
        val nonce = newNonce()
        val requestUrl = "https://license.acme.example/wp-json/acme-stream/v1/$path?fds_n=$nonce"

        return executeSigned(
            Request.Builder()
                .url(requestUrl)
                .header("X-FDS-Nonce", nonce)
                .get()
                .build(),
            nonce,
        )
    }

    /**
     * The nonce is added to the body as fds_n and also sent as a header; put changes the caller's
     * JSONObject too.
     */
    private fun postSigned(path: String, body: JSONObject): JSONObject {
        val nonce = newNonce()
        val requestUrl = "https://license.acme.example/wp-json/acme-stream/v1/$path"
        val request = Request.Builder()
            .url(requestUrl)
            .header("X-FDS-Nonce", nonce)
            .post(body.put("fds_n", nonce).toString().toRequestBody(jsonType))
            .build()

        return executeSigned(request, nonce)
    }

    /**
     * Parses the envelope, verifies the RSA signature over the raw decoded payload bytes, then
     * parses that payload and requires request_nonce to match the nonce just sent. A missing body,
     * bad JSON or a missing field throws, which callers handle like an unreachable service.
     */
    private fun executeSigned(request: Request, nonce: String): JSONObject {
        http.newCall(request).execute().use { response ->
            val envelope = JSONObject(response.body!!.string())
            val payload = Base64.decode(envelope.getString("payload"), Base64.DEFAULT)
            val signature = Base64.decode(envelope.getString("signature"), Base64.DEFAULT)
            if (!verify(payload, signature)) throw IllegalStateException("Control response signature is invalid.")
            val data = JSONObject(String(payload, Charsets.UTF_8))
            if (data.optString("request_nonce") != nonce) throw IllegalStateException("Control response could not be verified. Please try again.")
            // Any verified reply whose ok is true or absent refreshes last_ok, which restarts the
            // 48-hour offline window.
            if (data.optBoolean("ok", true)) prefs.edit().putLong("last_ok", System.currentTimeMillis()).apply()
            return data
        }
    }

    /** Persists the newest observed wall clock and reports whether it is impossibly behind it. */
    private fun clockRolledBack(nowMillis: Long): Boolean {
        // With a watermark of 1,000,000 ms, a now of 1,200,000 raises it and returns false, while
        // a now of 399,999 returns true and leaves it alone. The watermark never moves backward.
        val watermark = prefs.getLong("max_seen_ms", 0L)
        if (nowMillis > watermark) prefs.edit().putLong("max_seen_ms", nowMillis).apply()
        return nowMillis < watermark - CLOCK_TOLERANCE_MS
    }

    private fun verify(payload: ByteArray, signature: ByteArray): Boolean {
        // Reads the bundled PEM key and strips its header, footer and whitespace, leaving the
        // base64 DER body.
        val pem = context.resources.openRawResource(R.raw.fds_control_public).bufferedReader().use { it.readText() }
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\\s".toRegex(), "")
        // X509EncodedKeySpec takes the SubjectPublicKeyInfo encoding that a 'PUBLIC KEY' PEM
        // holds.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)))
        // A mismatched signature gives false; a malformed one can throw instead, and callers catch
        // that too.
        return Signature.getInstance("SHA256withRSA").run {
            initVerify(key)
            update(payload)
            verify(signature)
        }
    }

    /**
     * Writes every field readCachedConfig reads. A null freeUntil or premiumExpiresAt is stored as
     * 0 and read back as null.
     */
    private fun cacheConfig(config: ControlConfig) {
        prefs.edit().putString("cached_config", JSONObject()
            .put("free_access", config.freeAccess)
            .put("premium_access", config.premiumAccess)
            .put("trial_enabled", config.trialEnabled)
            .put("trial_days", config.trialDays)
            .put("free_until", config.freeUntil ?: 0L)
            .put("countdown_enabled", config.countdownEnabled)
            .put("countdown_label", config.countdownLabel)
            .put("latest_version_code", config.latestVersionCode)
            .put("minimum_version_code", config.minimumVersionCode)
            .put("update_url", config.updateUrl)
            .put("purchase_url", config.purchaseUrl)
            .put("purchase_label", config.purchaseLabel)
            .put("premium_expires_at", config.premiumExpiresAt ?: 0L)
            .put("premium_auto_renews", config.premiumAutoRenews)
            .toString()).apply()
    }

    /** True unless the renewal reminder was already shown on [today]. */
    fun renewalReminderDue(today: Long): Boolean =
        prefs.getLong("renewal_reminder_day", -1L) != today

    /**
     * Stores the day so renewalReminderDue returns false for that same value until a different day
     * is passed.
     */
    fun markRenewalReminderShown(today: Long) {
        prefs.edit().putLong("renewal_reminder_day", today).apply()
    }

    /**
     * Missing fields take defaults, with free_access defaulting to true, so callers first check
     * that cached_config exists.
     */
    private fun readCachedConfig(): ControlConfig {
        val data = JSONObject(prefs.getString("cached_config", "{}").orEmpty())
        return ControlConfig(
            freeAccess = data.optBoolean("free_access", true),
            premiumAccess = data.optBoolean("premium_access", false),
            trialEnabled = data.optBoolean("trial_enabled", false),
            trialDays = data.optInt("trial_days", 15),
            freeUntil = data.optLong("free_until").takeIf { it > 0L },
            countdownEnabled = data.optBoolean("countdown_enabled"),
            countdownLabel = data.optString("countdown_label", "Free access ends in"),
            latestVersionCode = data.optInt("latest_version_code", 137),
            minimumVersionCode = data.optInt("minimum_version_code"),
            updateUrl = data.optString("update_url"),
            purchaseUrl = data.optString("purchase_url"),
            purchaseLabel = data.optString("purchase_label", "Buy now"),
            premiumExpiresAt = data.optLong("premium_expires_at").takeIf { it > 0L },
            premiumAutoRenews = data.optBoolean("premium_auto_renews"),
        )
    }

    /** Hook for forcing an access state; no override is active. */
    private fun qaAccessOverride(config: ControlConfig): ControlState? = null
}

/**
 * Turns a status reply into lapse details. Reasons other than expired, paused and revoked map to
 * expired, an expired_at of 0 or a missing one becomes null, and a missing support URL gives an
 * empty string.
 */
fun premiumLapseFrom(status: JSONObject): PremiumLapse? {
    val reason = status.optString("reason").ifBlank { "expired" }
    // `not_found` yields no lapse. Any other unrecognized reason (including an
    // empty or missing field) is treated as an expired lapse.
    if (reason == "not_found") return null
    return PremiumLapse(
        reason = reason.takeIf { it in setOf("expired", "paused", "revoked") } ?: "expired",
        expiredAt = status.optLong("expired_at").takeIf { it > 0 },
        partnerCustomer = status.optBoolean("partner_customer"),
        supportUrl = status.optString("support_whatsapp_url"),
    )
}
