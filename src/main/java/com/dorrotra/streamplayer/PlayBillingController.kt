/*
 * Runs the Google Play purchase screen. It fetches a plan catalog from the control client, asks
 * the billing gateway for those Play products, and turns them into priced offers. It then starts
 * purchases and restores through the gateway. Every gateway event returns through one callback,
 * which clears busy and sets the Compose state the UI reads. load must succeed before buy does
 * anything, because it sets both the account binding and the catalog that decides which products
 * become offers and how they sort.
 */
package com.dorrotra.streamplayer

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayBillingController(
    context: Context,
    private val scope: CoroutineScope,
    private val changed: () -> Unit
) {
    /**
     * One purchasable price point; token is handed to the gateway on purchase, and priceMicros
     * with currency feed the yearly saving calculation.
     */
    data class Offer(
        val product: ProductDetails,
        val token: String?,
        val plan: String,
        val price: String,
        val priceMicros: Long,
        val currency: String
    )
    /**
     * Catalog entry for one product id: the Play base plan to match and the plan label that drives
     * offer labelling and sort order.
     */
    private data class CatalogPlan(val basePlan: String, val plan: String)

    /**
     * An empty message means there is nothing to show, which is what a catalog with offers sets.
     */
    var message by mutableStateOf("Connecting to Google Play…")
        private set

    var offers by mutableStateOf<List<Offer>>(emptyList())
        private set

    /**
     * Guards load and buy against overlapping starts; every gateway event branch sets it back to
     * false.
     */
    var busy by mutableStateOf(false)
        private set

    /**
     * Filled only by a Verified event and cleared at the start of each buy.
     */
    var issuedKey by mutableStateOf("")
        private set

    var deliveryEmail by mutableStateOf("")
        private set

    var emailSent by mutableStateOf(false)
        private set

    /**
     * Account binding from the catalog payload, passed with each purchase; while blank, buy does
     * nothing.
     */
    private var binding = ""
    /**
     * Keyed by product id; products missing here produce no offers.
     */
    private var catalog: Map<String, CatalogPlan> = emptyMap()

    private val control = ControlClient(context)
    /**
     * Purchases are verified through the control client before a Verified event carries the
     * delivered key and email.
     */
    private val gateway = PlayBillingGateway(context, scope, control::verifyPlayPurchase) { event ->
            when (event) {
                // Each new connection reloads the catalog, so offers follow the current account.
                PlayBillingGateway.Event.Connected -> load()
                is PlayBillingGateway.Event.Verified -> {
                    busy = false
                    issuedKey = event.delivery.key
                    deliveryEmail = event.delivery.email
                    emailSent = event.delivery.emailSent
                    message = if (emailSent) {
                        "Purchase verified. Your activation key is ready and has also been emailed to you."
                    } else {
                        "Purchase verified. Copy and save this activation key now; email delivery needs attention."
                    }
                }
                PlayBillingGateway.Event.Pending -> {
                    busy = false
                    message = "Payment is pending. Premium activates after Google confirms payment."
                }
                PlayBillingGateway.Event.Cancelled -> {
                    busy = false
                    message = "Purchase cancelled."
                }
                PlayBillingGateway.Event.VerificationPending -> {
                    busy = false
                    message =
                        "Payment verification is pending. Do not buy again. Tap Restore purchase to retry."
                }
                PlayBillingGateway.Event.Rejected -> {
                    busy = false
                    message =
                        "This purchase could not be activated on this device. Contact support if you have already paid."
                }
                PlayBillingGateway.Event.NoPurchases -> {
                    busy = false
                    message = "No purchases were found on this Google Play account."
                }
                is PlayBillingGateway.Event.Failure -> {
                    busy = false
                    message = "Google Play is unavailable (code ${event.responseCode}). Please retry."
                }
                is PlayBillingGateway.Event.Catalog -> {
                    // Replace the offers of the reported products, keep the rest, order monthly, yearly, then others
                    offers = (offers.filterNot { oldOffer ->
                        event.products.any { it.productId == oldOffer.product.productId }
                    } + event.products.flatMap(::toOffers)).sortedBy {
                        // sortedBy is stable, so offers keep their order within a group; lifetime,
                        // yearly, monthly becomes monthly, yearly, lifetime.
                        when (catalog[it.product.productId]?.plan) {
                            "monthly" -> 0
                            "yearly" -> 1
                            else -> 2
                        }
                    }
                    busy = false
                    message = if (offers.isEmpty()) {
                        "Plans are not available for this Google Play account yet."
                    } else {
                        ""
                    }
                }
            }
        }

    // Drops a trailing zero fraction from a formatted price
    private fun cleanPrice(formatted: String) = formatted.replace(
        Regex("[.,]00(?=\\D*$)"),
        ""
    )

    private fun toOffers(details: ProductDetails): List<Offer> {
        val mapping = catalog[details.productId] ?: return emptyList()
        if (details.productType == BillingClient.ProductType.SUBS) {
            // Any plan label other than monthly is checked against a one-year period.
            val expectedDuration = if (mapping.plan == "monthly") "P1M" else "P1Y"
            // Keeps only base-plan offers (offerId null) of the configured base plan, not
            // promotional offers.
            return details.subscriptionOfferDetails.orEmpty()
                .filter { it.basePlanId == mapping.basePlan && it.offerId == null }
                .mapNotNull { offerDetails ->
                    val phases = offerDetails.pricingPhases.pricingPhaseList
                    // Drops offers with several phases, such as a trial before the regular price,
                    // and offers whose period does not match the plan.
                    if (phases.size != 1 || phases.single().billingPeriod != expectedDuration) {
                        return@mapNotNull null
                    }
                    val phase = phases.single()
                    Offer(
                        details,
                        offerDetails.offerToken,
                        mapping.plan,
                        cleanPrice(phase.formattedPrice),
                        phase.priceAmountMicros,
                        phase.priceCurrencyCode
                    )
                }
        }
        // One-time products yield at most one offer, the first non-rental one, always labelled
        // lifetime.
        return details.oneTimePurchaseOfferDetailsList.orEmpty().filter {
            it.rentalDetails == null
        }.map {
            Offer(
                details,
                it.offerToken,
                "lifetime",
                cleanPrice(it.formattedPrice),
                it.priceAmountMicros,
                it.priceCurrencyCode
            )
        }.take(1)
    }

    /**
     * Example: monthly 10,000,000 micros and yearly 96,000,000 give 96e6*100/120e6 = 80, so 20
     * percent; integer division truncates, and results outside 5..90 give null.
     */
    fun yearlySavingPercent(): Int? {
        val monthly = offers.firstOrNull { it.plan == "monthly" } ?: return null
        val yearly = offers.firstOrNull { it.plan == "yearly" } ?: return null
        // Prices in different currencies are not comparable, and a zero monthly price would divide
        // by zero.
        if (monthly.currency != yearly.currency || monthly.priceMicros <= 0L) return null
        val saving = (100L - yearly.priceMicros * 100L / (monthly.priceMicros * 12L)).toInt()
        return saving.takeIf { it in 5..90 }
    }

    /**
     * Connecting leads to a Connected event, which triggers load.
     */
    fun foreground() {
        gateway.connect()
    }

    fun load() {
        if (busy) return
        busy = true
        scope.launch {
            try {
                // Cleared first so the Catalog events that follow rebuild the list instead of
                // merging into stale offers.
                offers = emptyList()
                val payload = control.playCatalog()
                if (payload.optBoolean("ok")) {
                    // A missing key throws here and is reported through the generic failure branch
                    // below.
                    binding = payload.getString("account_binding")
                    val product =
                        payload.getJSONArray("products")
                    val items = (0 until product.length()).map(product::getJSONObject)
                    catalog = items.associate { item ->
                        item.getString("id") to CatalogPlan(
                            item.optString("base_plan"),
                            item.getString("plan")
                        )
                    }
                    // One gateway request per product type; results arrive later as separate
                    // Catalog events, each merged by product id.
                    items.groupBy { it.getString("type") }.forEach { (type, group) ->
                        gateway.loadProducts(group.map { it.getString("id") }, type)
                    }
                } else {
                    binding = ""
                    message = "Google Play purchases are not configured yet. No payment has been taken."
                }
            } catch (error: CancellationException) {
                // Rethrown so cancelling the scope stops the coroutine instead of showing a load
                // error.
                throw error
            } catch (error: Exception) {
                binding = ""
                message = "Unable to load plans. Check your connection and retry."
            } finally {
                // Cleared when this coroutine ends, before the requested Catalog events may have
                // arrived.
                busy = false
            }
        }
    }

    fun buy(activity: Activity, offer: Offer) {
        // Data class equality rejects an offer from a list that a later load replaced.
        if (busy || binding.isBlank() || offer !in offers) return
        issuedKey = ""
        deliveryEmail = ""
        emailSent = false
        // Stays set until a gateway event reports the purchase outcome.
        busy = true
        gateway.purchase(activity, offer.product, offer.token, binding)
    }

    fun restore() {
        // Does not set busy; the resulting event replaces this message.
        message = "Checking purchases on your Google Play account…"
        gateway.restore()
    }

    /**
     * Releases the gateway; foreground connects it again.
     */
    fun close() {
        gateway.close()
    }
}
