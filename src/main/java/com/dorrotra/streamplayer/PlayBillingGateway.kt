/*
 * Wraps the Play Billing client so the app can connect, load a product catalog, launch a purchase,
 * re-query owned purchases, and send qualifying purchases to a server check before any key is
 * delivered. Every outcome reaches the caller as an Event through onEvent, launched on the given
 * scope. Purchases from the purchase listener and from restore both pass through process, which
 * asks PlayPurchasePolicy what to do and only then calls verifyOnServer. Three pieces of state are
 * shared: closed, which silences everything after close; connecting, which guards startConnection;
 * and inFlight, which holds tokens under verification.
 */
package com.dorrotra.streamplayer

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entrega de entitlement para Google Play.
 *
 * Seguridad:
 *  - El token/compra se valida en el backend antes de emitir clave.
 *  - La app nunca deja como entregado un pago pendiente (cash/efectivo aún no cobrado).
 *  - Restaurar compras solo reintenta verificaciones; no concede derechos localmente.
 */
class PlayBillingGateway(
    context: Context,
    private val scope: CoroutineScope,
    private val verifyOnServer: suspend (purchaseToken: String, productId: String) -> Verification,
    private val onEvent: (Event) -> Unit,
) {
    /**
     * Result returned by verifyOnServer; process turns KeyIssued into Verified, Retry into
     * VerificationPending and Rejected into Rejected.
     */
    sealed interface Verification {
        data class KeyIssued(
            val key: String,
            val email: String,
            val emailSent: Boolean,
            val plan: String,
            val expiresAt: Long?,
        ) : Verification
        data object Retry : Verification
        data object Rejected : Verification
    }

    /**
     * Every outcome is delivered through emit, so none of these reach onEvent once closed is true.
     */
    sealed interface Event {
        data object Connected : Event
        data class Catalog(val products: List<ProductDetails>) : Event
        data class Verified(val delivery: Verification.KeyIssued) : Event
        data object VerificationPending : Event
        data object Pending : Event
        data object NoPurchases : Event
        data object Rejected : Event
        data object Cancelled : Event
        data class Failure(val responseCode: Int) : Event
    }

    /**
     * Set only by close; public methods, emit and the verification coroutine check it, so the
     * instance cannot be used again after close.
     */
    private var closed = false
    /**
     * Prevents a second startConnection while one is outstanding; cleared when setup finishes or
     * the service disconnects.
     */
    private var connecting = false
    /**
     * Tokens currently being verified; a token delivered again by the listener or by restore
     * during its check is skipped rather than sent to the server twice.
     */
    private val inFlight = mutableSetOf<String>()

    /**
     * Pending purchases are enabled for one-time products, so purchases in the PENDING state reach
     * process and yield Event.Pending instead of being dropped.
     */
    private val client = BillingClient.newBuilder(context.applicationContext)
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        )
        .enableAutoServiceReconnection()
        .setListener { result, purchases ->
            when (result.responseCode) {
                // A null purchase list on OK is treated as empty, so no event is emitted.
                BillingClient.BillingResponseCode.OK -> purchases.orEmpty().forEach(::process)
                BillingClient.BillingResponseCode.USER_CANCELED ->
                    emit(Event.Cancelled)
                // An already owned item is not reported as a failure; restore re-queries it so it
                // goes through verification again.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                    restore()
                else -> emit(Event.Failure(result.responseCode))
            }
        }
        .build()

    /**
     * closed is read when the coroutine runs, not when it is launched, so events queued just
     * before close are dropped.
     */
    private fun emit(event: Event) {
        scope.launch {
            if (!closed) onEvent(event)
        }
    }

    fun connect() {
        if (closed || connecting) return
        // With a live connection, connect only re-runs restore.
        if (client.isReady) {
            restore()
            return
        }

        connecting = true
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                connecting = false
                if (closed) return
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    emit(Event.Connected)
                    restore()
                } else {
                    emit(Event.Failure(result.responseCode))
                }
            }

            // Only the flag is cleared here; the builder's automatic reconnection or a later
            // connect call must re-establish the service.
            override fun onBillingServiceDisconnected() {
                connecting = false
            }
        })
    }

    fun loadProducts(ids: List<String>, type: String) {
        // An empty id list returns silently without any Catalog or Failure event.
        if (closed || ids.isEmpty()) return
        // Any other product type throws IllegalArgumentException before the query is built.
        require(type == BillingClient.ProductType.INAPP || type == BillingClient.ProductType.SUBS)
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                ids.distinct().map { id ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(type)
                        .build()
                }
            )
            .build()
        // Duplicate ids were removed above, so ["a", "a", "b"] queries two products.
        client.queryProductDetailsAsync(params) { result, products ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                emit(Event.Catalog(products.productDetailsList))
            } else {
                emit(Event.Failure(result.responseCode))
            }
        }
    }

    fun purchase(
        activity: Activity,
        product: ProductDetails,
        offerToken: String?,
        accountBinding: String,
    ) {
        if (closed) return
        // accountBinding must be 16 to 64 letters, digits, underscores or hyphens; a 15-character
        // value throws IllegalArgumentException before the flow launches.
        require(Regex("[A-Za-z0-9_-]{16,64}").matches(accountBinding))
        val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product)
        // A null or blank offer token is left unset.
        if (!offerToken.isNullOrBlank()) paramsBuilder.setOfferToken(offerToken)

        val result = client.launchBillingFlow(
            activity,
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(paramsBuilder.build()))
                .setObfuscatedAccountId(accountBinding)
                .build(),
        )
        // This result only covers launching the flow; the purchase outcome arrives later in the
        // client listener.
        if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            restore()
        } else if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            emit(Event.Failure(result.responseCode))
        }
    }

    /**
     * Queries both product types and verifies whatever is found; it grants nothing locally.
     */
    fun restore() {
        if (closed) return
        val pending = AtomicInteger(0)
        val found = AtomicInteger(0)
        val failed = AtomicBoolean(false)
        listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS).forEach { type ->
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(type).build()
            ) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    found.addAndGet(purchases.size)
                    purchases.forEach(::process)
                } else {
                    failed.set(true)
                    emit(Event.Failure(result.responseCode))
                }
                // pending counts finished callbacks. If INAPP returns 0 and SUBS returns 1, found
                // is 1 and nothing is emitted here. If either query fails, Failure is emitted and
                // NoPurchases never is.
                if (pending.incrementAndGet() == 2 && !failed.get() && found.get() == 0) {
                    emit(Event.NoPurchases)
                }
            }
        }
    }

    /**
     * Decides from purchase state and token whether to report a pending payment, ignore the
     * purchase or verify it.
     */
    private fun process(purchase: Purchase) {
        when (
            PlayPurchasePolicy.action(
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED,
                purchase.purchaseState == Purchase.PurchaseState.PENDING,
                purchase.purchaseToken,
                purchase.products,
            )
        ) {
            PlayPurchasePolicy.Action.WAIT_FOR_PAYMENT -> {
                emit(Event.Pending)
                return
            }
            PlayPurchasePolicy.Action.IGNORE -> return
            PlayPurchasePolicy.Action.VERIFY_ON_SERVER -> Unit
        }

        val token = purchase.purchaseToken
        scope.launch {
            // The duplicate check happens inside the coroutine, so two calls with the same token
            // launched together still verify only once.
            if (closed || !inFlight.add(token)) return@launch
            try {
                // single throws if the purchase lists zero or several products; the generic catch
                // below turns that into VerificationPending.
                val productId = purchase.products.single()
                when (val verification = verifyOnServer(token, productId)) {
                    is Verification.KeyIssued -> emit(Event.Verified(verification))
                    Verification.Retry -> emit(Event.VerificationPending)
                    Verification.Rejected -> emit(Event.Rejected)
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so cancelling the scope stops the coroutine instead of being reported
                // as VerificationPending.
                throw cancelled
            } catch (_: Exception) {
                emit(Event.VerificationPending)
            } finally {
                // Runs on every path, so a later restore can retry the same token.
                inFlight.remove(token)
            }
        }
    }

    /** Solo libera el cliente de Play; no modifica ni consulta entregas. */
    fun close() {
        // Set before the connection ends, so callbacks that arrive afterward emit nothing.
        closed = true
        client.endConnection()
    }

}
