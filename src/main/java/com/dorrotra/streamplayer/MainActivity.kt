package com.dorrotra.streamplayer

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay

/** The application: holds the playlist repository and loads the stored settings at start. */
class FdsApp : Application() {
    val repository by lazy { StreamRepository(this) }

    override fun onCreate() {
        super.onCreate()
        AppSettingsStore.initialize(this)
    }
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletonsMainActivityKt.`lambda$2071598532`)
    }
}

/** Secondary text on dark panels. */
val muted: Color get() = Color.White.copy(alpha = .6f)

@Composable
fun FdsTheme(content: @Composable () -> Unit) {
    val palette = getActivePalette()
    MaterialTheme(
        colorScheme = darkColorScheme(primary = palette.accent, onPrimary = palette.ink, background = palette.ink, surface = palette.panel),
    ) {
        // The screens are dark: what takes its colour from its container is drawn light on them.
        CompositionLocalProvider(LocalContentColor provides Color.White, content = content)
    }
}

@Composable
fun Splash() {
    Box(Modifier.fillMaxSize().background(ink), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painterResource(R.drawable.fds_logo), "FDS", Modifier.size(110.dp))
            Spacer(Modifier.height(12.dp))
            Text("FDS STREAM PLAYER", color = gold, fontSize = 20.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
        }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(vertical = 8.dp))
}

/** The start: splash, device-mode choice, then the licence gate; only an allowed state opens the app. */
@Composable
fun FdsRoot() {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("fds_device_mode", Context.MODE_PRIVATE) }
    val detected = remember {
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) DeviceMode.TV else DeviceMode.MOBILE
    }
    var mode by remember {
        val saved = prefs.getString("mode", null)?.let { runCatching { DeviceMode.valueOf(it) }.getOrNull() }
        val manual = prefs.getBoolean("manual", false)
        // A TV that kept an old manual MOBILE choice goes back to the detected layout.
        if (shouldMigrateLegacyMobile(detected, saved, manual)) prefs.edit().remove("mode").remove("manual").apply()
        mutableStateOf(if (manual && saved != null && !shouldMigrateLegacyMobile(detected, saved, manual)) resolveDeviceMode(detected, saved, true) else null)
    }
    val chooseMode: (DeviceMode) -> Unit = { chosen ->
        prefs.edit().putString("mode", chosen.name).putBoolean("manual", true).apply()
        mode = resolveDeviceMode(detected, chosen, true)
    }
    var splash by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        delay(900)
        splash = false
    }
    val client = remember { ControlClient(context) }
    val state = remember { mutableStateOf<ControlState>(ControlState.Checking) }
    val scope = rememberCoroutineScope()
    val billing = remember { PlayBillingController(context, scope) {} }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) billing.foreground() }
        lifecycleOwner.lifecycle.addObserver(observer)
        FdsRootLifecycleDisposable(lifecycleOwner, observer, billing)
    }
    var checks by remember { mutableIntStateOf(0) }
    var offline by remember { mutableStateOf(false) }
    LaunchedEffect(mode, checks) {
        if (mode == null) return@LaunchedEffect
        state.value = ControlState.Checking
        state.value = client.check()
    }
    Box(Modifier.fillMaxSize().background(ink)) {
        val current = mode
        when {
            splash -> Unit
            current == null -> DeviceModeChooser(chooseMode)
            offline -> FdsExperience(current, chooseMode, startOffline = true) { offline = false; checks++ }
            else -> when (val gate = state.value) {
                ControlState.Checking -> Splash()
                is ControlState.Allowed -> FdsExperience(current, chooseMode, startOffline = false, gate.config) { checks++ }
                else -> ControlGate(gate, client, state, billing, current == DeviceMode.TV, onRetry = { checks++ }, onOffline = { offline = true })
            }
        }
        AnimatedVisibility(visible = splash, content = ComposableSingletonsMainActivityKt.`lambda$456374652`)
    }
}

@Composable
private fun GateMessage(message: String, detail: String? = null, tvMode: Boolean = false, actions: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
    ) {
        Image(painterResource(R.drawable.fds_logo), "FDS", Modifier.size(72.dp))
        Text(message, color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center)
        detail?.let { Text(it, color = muted, fontSize = 13.sp, textAlign = TextAlign.Center) }
        actions()
        NeedHelpWhatsApp(tv = tvMode)
    }
}

/** What the paywall says for a trial that ended or a premium subscription that lapsed. */
internal fun paywallCopy(state: ControlState.TrialExpired): PaywallCopy {
    val lapse = state.lapse ?: return PaywallCopy("FREE TRIAL ENDED", "Unlock FDS Premium", state.message, showBuy = true)
    val date = lapse.expiredAt?.let { " on " + java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.ENGLISH).format(java.util.Date(it * 1000)) }.orEmpty()
    val support = if (lapse.partnerCustomer) " Your subscription is managed by your reseller: contact support to renew." else ""
    return when (lapse.reason) {
        "paused" -> PaywallCopy("PREMIUM PAUSED", "Your premium is paused", "Premium was paused$date.$support", !lapse.partnerCustomer)
        "revoked" -> PaywallCopy("PREMIUM REVOKED", "Premium access was revoked", "Premium was revoked$date.$support", !lapse.partnerCustomer)
        else -> PaywallCopy("PREMIUM EXPIRED", "Your premium has expired", "Premium ended$date. Renew to keep watching.$support", !lapse.partnerCustomer)
    }
}

/** One screen for each refusing licence state, with the flows each one offers. */
@Composable
internal fun ControlGate(
    gate: ControlState,
    client: ControlClient,
    state: MutableState<ControlState>,
    billing: PlayBillingController,
    tvMode: Boolean,
    onRetry: () -> Unit,
    onOffline: () -> Unit,
) {
    val context = LocalContext.current
    var dialog by remember { mutableStateOf<String?>(null) }
    when (gate) {
        is ControlState.ActivationRequired -> GateMessage(gate.message, tvMode = tvMode) {
            val key = remember { mutableStateOf("") }
            val busy = remember { mutableStateOf(false) }
            OutlinedTextField(key.value, { key.value = it }, label = ComposableSingletonsMainActivityKt.`lambda$_1575595693`, singleLine = true)
            LaunchedEffect(busy.value) {
                if (busy.value) activationGateActivate({ fdsRootActivateInto(client, state, it) }, busy, key)
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedButton(onClick = { busy.value = true }, enabled = !busy.value && key.value.isNotBlank(), content = ComposableSingletonsMainActivityKt.`lambda$1907430618`)
                OutlinedButton(onClick = { dialog = "restore" }, content = ComposableSingletonsMainActivityKt.`lambda$_1608489213`)
            }
        }
        is ControlState.TrialExpired -> {
            val copy = paywallCopy(gate)
            GateMessage(copy.headline, copy.body, tvMode) {
                Text(copy.kicker, color = gold, fontSize = 12.sp, fontWeight = FontWeight.Black, letterSpacing = 2.sp)
                if (copy.showBuy) {
                    Button(onClick = { dialog = "buy" }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$1569007342`)
                } else {
                    val supportUrl = gate.lapse?.supportUrl?.takeIf { it.isNotBlank() } ?: SupportHelp.whatsAppUrl(SupportHelp.FDS_WHATSAPP)
                    Button(onClick = { openLink(context, supportUrl) }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$_919868731`)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { dialog = "activate" }) { Text("I HAVE A KEY", color = gold, fontWeight = FontWeight.Bold) }
                    OutlinedButton(onClick = { dialog = "restore" }, content = ComposableSingletonsMainActivityKt.`lambda$_1608489213`)
                }
                if (client.canOpenDownloadsOffline()) OutlinedButton(onClick = onOffline, content = ComposableSingletonsMainActivityKt.`lambda$1410993796`)
            }
        }
        is ControlState.UpdateRequired -> GateMessage(gate.message, tvMode = tvMode) {
            if (gate.updateUrl.isNotBlank()) {
                Button(onClick = { openLink(context, gate.updateUrl) }, colors = ButtonDefaults.buttonColors(containerColor = gold)) {
                    Text("UPDATE", color = ink, fontWeight = FontWeight.Black)
                }
            }
        }
        is ControlState.Maintenance -> GateMessage(gate.message, tvMode = tvMode) {}
        is ControlState.Error -> GateMessage(gate.message, tvMode = tvMode) {
            Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$1753213477`)
            if (client.canOpenDownloadsOffline()) OutlinedButton(onClick = onOffline, content = ComposableSingletonsMainActivityKt.`lambda$770468041`)
        }
        ControlState.Checking, is ControlState.Allowed -> Unit
    }
    when (dialog) {
        "activate" -> ActivationDialog({ fdsRootActivateAndReturn8(client, state, it) }) { dialog = null }
        "restore" -> RestorePremiumDialog(
            if (gate is ControlState.TrialExpired) remember(client) { FdsRootRequestRestoreRef10(client) } else remember(client) { FdsRootRequestRestoreRef7(client) },
            remember(client) { FdsRootRequestRestoreRef8(client) }, client, state, tvMode,
        ) { dialog = null }
        "buy" -> PurchaseDialog(billing, client) { dialog = null }
    }
}

@Composable
private fun ActivationDialog(activate: suspend (String) -> ControlState, onDismiss: () -> Unit) {
    val key = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    LaunchedEffect(busy.value) {
        if (busy.value) activationDialogActivate(activate, onDismiss, busy, key, message)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsMainActivityKt.`lambda$_702110997`,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (message.value.isNotBlank()) Text(message.value, color = Color.White)
                OutlinedTextField(key.value, { key.value = it }, label = ComposableSingletonsMainActivityKt.`lambda$_1484293764`,
                    placeholder = ComposableSingletonsMainActivityKt.`lambda$1153565275`, singleLine = true)
            }
        },
        confirmButton = {
            Button(onClick = { busy.value = true }, enabled = !busy.value && key.value.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = gold)) {
                Text("ACTIVATE", color = ink, fontWeight = FontWeight.Black)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsMainActivityKt.`lambda$_1185118618`) },
        containerColor = panel,
    )
}

@Composable
private fun RestorePremiumDialog(
    requestRestore: suspend (String) -> RestoreRequestResult,
    resendRestore: suspend (String) -> RestoreRequestResult,
    client: ControlClient,
    state: MutableState<ControlState>,
    tvMode: Boolean,
    onDismiss: () -> Unit,
) {
    val email = remember { mutableStateOf(client.classificationEmail()) }
    val code = remember { mutableStateOf("") }
    val challenge = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("Enter the email you bought premium with; we send it a 6-digit code.") }
    val cooldown = remember { mutableStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val resend = remember { mutableStateOf(false) }
    val confirmFocus = remember { FocusRequester() }
    val cancelFocus = remember { FocusRequester() }
    val codeInView = remember { BringIntoViewRequester() }
    val formScroll = rememberScrollState()
    val confirm: suspend (String, String) -> ControlState = { id, entered ->
        client.confirmRestore(id, entered).also { if (it is ControlState.Allowed) state.value = it }
    }
    LaunchedEffect(cooldown.value) {
        if (cooldown.value > 0) {
            delay(1_000)
            cooldown.value -= 1
        }
    }
    LaunchedEffect(busy.value) {
        if (!busy.value) return@LaunchedEffect
        if (resend.value) runRestoreRequest(resendRestore, email, message, challenge, code, cooldown, busy)
        else restorePremiumDialogAction(requestRestore, confirm, onDismiss, challenge, email, message, cooldown, code, busy)
        resend.value = false
    }
    LaunchedEffect(challenge.value) {
        if (challenge.value.isNotBlank()) {
            scrollFormToEndForCode(formScroll)
            fdsFieldBringIntoView(codeInView)
        } else {
            scrollFormToEndForEmail(formScroll)
        }
    }
    val canConfirm = !busy.value && if (challenge.value.isBlank()) email.value.contains('@') else code.value.length == 6
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Restore Premium", color = gold, fontWeight = FontWeight.Black) },
        text = {
            Column(Modifier.verticalScroll(formScroll), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(message.value, color = Color.White)
                OutlinedTextField(
                    email.value, { email.value = it.trim() },
                    Modifier.onPreviewKeyEvent(RestorePremiumDialogKeyHandler(tvMode, canConfirm, confirmFocus, cancelFocus)),
                    enabled = challenge.value.isBlank(), label = ComposableSingletonsMainActivityKt.`lambda$_627533519`, singleLine = true,
                )
                if (challenge.value.isNotBlank()) {
                    OutlinedTextField(
                        code.value, { code.value = it.filter(Char::isDigit).take(6) },
                        Modifier.bringIntoViewRequester(codeInView).onPreviewKeyEvent(RestoreKeyHandler(tvMode, canConfirm, confirmFocus, cancelFocus)),
                        label = ComposableSingletonsMainActivityKt.`lambda$1375049352`, singleLine = true,
                    )
                    Row {
                        TextButton(onClick = { resend.value = true; busy.value = true }, enabled = cooldown.value == 0 && !busy.value) {
                            Text(if (cooldown.value > 0) "RESEND IN ${cooldown.value}s" else "RESEND CODE", color = gold)
                        }
                        TextButton(onClick = { challenge.value = ""; code.value = "" }, content = ComposableSingletonsMainActivityKt.`lambda$_2102722614`)
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = { busy.value = true }, enabled = canConfirm, modifier = Modifier.focusRequester(confirmFocus), colors = ButtonDefaults.buttonColors(containerColor = gold)) {
                Text(if (challenge.value.isBlank()) "SEND CODE" else "CONFIRM", color = ink, fontWeight = FontWeight.Black)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, modifier = Modifier.focusRequester(cancelFocus)) { Text("CANCEL") } },
        containerColor = panel,
    )
}

@Composable
private fun PurchaseDialog(billing: PlayBillingController, client: ControlClient, onDismiss: () -> Unit) {
    val activity = LocalContext.current.findActivity()
    var emailKnown by remember { mutableStateOf(client.classificationEmail().isNotBlank()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsMainActivityKt.`lambda$_1112992855`,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (!emailKnown) {
                    CustomerEmailGate(client) { emailKnown = true }
                } else {
                    if (billing.message.isNotBlank()) Text(billing.message, color = Color.White)
                    billing.offers.forEach { offer ->
                        Button(onClick = { activity?.let { billing.buy(it, offer) } }, enabled = !billing.busy) { Text("${offer.plan.uppercase()}  •  ${offer.price}") }
                    }
                    billing.yearlySavingPercent()?.let { Text("Save $it% with the yearly plan", color = gold) }
                    if (billing.issuedKey.isNotBlank()) Text("Your activation key: ${billing.issuedKey}", color = gold, fontWeight = FontWeight.Black)
                    TextButton(onClick = billing::restore, content = ComposableSingletonsMainActivityKt.`lambda$_1356303291`)
                }
            }
        },
        confirmButton = {
            if (emailKnown) Button(onClick = billing::load, enabled = !billing.busy, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$_1169487312`)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsMainActivityKt.`lambda$634656676`) },
        containerColor = panel,
    )
}

/** Asks for the buyer's email before a purchase, with the marketing choice. */
@Composable
private fun CustomerEmailGate(client: ControlClient, onVerified: () -> Unit) {
    val email = remember { mutableStateOf("") }
    val optIn = remember { mutableStateOf(client.marketingOptIn()) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("Enter the email for your purchase and activation key.") }
    LaunchedEffect(busy.value) {
        if (busy.value) classifyCustomerEmail(client, { onVerified() }, email, optIn, busy, message)
    }
    Text(message.value, color = Color.White)
    OutlinedTextField(email.value, { email.value = it }, label = ComposableSingletonsMainActivityKt.`lambda$_1918117502`, singleLine = true)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(optIn.value, { optIn.value = it })
        Text("Send me offers and news", color = muted, fontSize = 12.sp)
    }
    Button(onClick = { busy.value = true }, enabled = !busy.value && email.value.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = gold)) {
        Text("CONTINUE", color = ink, fontWeight = FontWeight.Black)
    }
}

internal fun openLink(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** Everything behind the licence gate. */
@Composable
fun FdsExperience(mode: DeviceMode, onModeChange: (DeviceMode) -> Unit, startOffline: Boolean, config: ControlConfig? = null, onRecheck: () -> Unit) {
    val app = LocalContext.current.applicationContext as Application
    val vm: FdsViewModel = viewModel { FdsViewModel(app) }
    LaunchedEffect(Unit) { if (startOffline) vm.openDownloads() else vm.restore() }
    val tvMode = mode == DeviceMode.TV
    Box(Modifier.fillMaxSize().background(ink)) {
        when (vm.screen) {
            AppScreen.RESTORING -> RestoringScreen(vm)
            AppScreen.PROFILE_PICKER -> ProfilePickerScreen(vm, tvMode)
            AppScreen.LOGIN -> LoginScreen(vm, tvMode)
            AppScreen.PLAYLISTS -> PlaylistsScreen(vm)
            AppScreen.MAIN -> MainScreen(vm, tvMode, onModeChange)
            AppScreen.ACCOUNT -> AccountScreen(vm, config, tvMode, onRecheck)
            AppScreen.SETTINGS -> SettingsScreen(vm, tvMode, onModeChange)
            AppScreen.DOWNLOADS -> DownloadsScreen(vm, startOffline, onRecheck)
            AppScreen.MOVIE_DETAILS, AppScreen.SERIES_OVERVIEW, AppScreen.SERIES_DETAILS, AppScreen.PLAYER -> AdultGate(vm) {
                when (vm.screen) {
                    AppScreen.MOVIE_DETAILS -> MovieDetailsScreen(vm, remember(vm) { FdsExperienceDownloadOffline(vm) })
                    AppScreen.SERIES_OVERVIEW -> SeriesOverviewScreen(vm)
                    AppScreen.SERIES_DETAILS -> SeriesDetailsScreen(vm, tvMode)
                    else -> PlayerScreen(
                        vm, tvMode, remember(vm) { FdsExperienceClosePlayer(vm) }, remember(vm) { FdsExperienceNext(vm) },
                        remember(vm) { FdsExperiencePrevious(vm) }, remember(vm) { FdsExperienceRecordProgress(vm) },
                    )
                }
            }
        }
        vm.pendingMeteredDownload?.let {
            AlertDialog(
                onDismissRequest = remember(vm) { FdsExperienceCancelMetered(vm) },
                title = ComposableSingletonsMainActivityKt.`lambda$1905341629`,
                text = { Text("${it.name} will download over mobile data.", color = Color.White) },
                confirmButton = { Button(onClick = remember(vm) { FdsExperienceConfirmMetered(vm) }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$920486057`) },
                dismissButton = { TextButton(onClick = remember(vm) { FdsExperienceCancelMetered(vm) }, content = ComposableSingletonsMainActivityKt.`lambda$_1068210120`) },
                containerColor = panel,
            )
        }
        if (vm.screen != AppScreen.SETTINGS && vm.screen != AppScreen.LOGIN) vm.message?.let { text ->
            Text(
                text, color = Color.White, fontSize = 13.sp,
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp).clip(RoundedCornerShape(12.dp)).background(panel)
                    .clickable { vm.message = null }.padding(14.dp),
            )
        }
    }
}

@Composable
fun PosterCard(item: MediaEntry, onClick: () -> Unit, onLongClick: () -> Unit) {
    Column(
        Modifier.width(120.dp).clip(RoundedCornerShape(12.dp)).background(panel).combinedClickable(onLongClick = onLongClick, onClick = onClick),
    ) {
        Artwork(item, Modifier.fillMaxWidth().aspectRatio(2f / 3f))
        Text(item.name, color = Color.White, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(6.dp))
    }
}

@Composable
fun CatalogTile(item: MediaEntry, favorite: Boolean, onFavorite: () -> Unit, onPlay: () -> Unit, onRemoveContinue: (() -> Unit)?, modifier: Modifier = Modifier) {
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(panel).clickable(onClick = onPlay)) {
        Box {
            Artwork(item, Modifier.fillMaxWidth().aspectRatio(if (item.kind.isLiveLike()) 16f / 9f else 2f / 3f))
            Row(Modifier.align(Alignment.TopEnd)) {
                onRemoveContinue?.let { IconButton(onClick = it) { Icon(Icons.Default.Close, "Remove from Continue Watching", tint = Color.White) } }
                IconButton(onClick = onFavorite) {
                    FavoriteIcon(favorite)
                }
            }
        }
        Text(item.name, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
    }
}

/** The star of a favorite button, filled when the title is a favorite. */
@Composable
internal fun FavoriteIcon(favorite: Boolean) {
    Icon(if (favorite) Icons.Default.Star else Icons.Default.StarBorder, if (favorite) "Remove favorite" else "Add favorite", tint = gold)
}

/** An item's artwork, or its initial on a panel when it has none. */
@Composable
internal fun Artwork(item: MediaEntry, modifier: Modifier) {
    Box(modifier.background(ink.copy(alpha = .6f)), contentAlignment = Alignment.Center) {
        Text(item.name.take(1).uppercase(), color = gold, fontSize = 28.sp, fontWeight = FontWeight.Black)
        if (item.imageUrl.isNotBlank()) AsyncImage(item.imageUrl, item.name, Modifier.fillMaxSize())
    }
}

/** One episode or title row: play on tap, favorite and download buttons, transfer progress. */
@Composable
fun MediaRow(item: MediaEntry, favorite: Boolean, onFavorite: () -> Unit, onDownload: () -> Unit, downloadState: DownloadTransfer?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(panel).clickable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(item, Modifier.width(96.dp).aspectRatio(16f / 9f).clip(RoundedCornerShape(8.dp)))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(item.name, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (item.plot.isNotBlank()) Text(item.plot, color = muted, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            downloadState?.takeIf { it.phase == TransferPhase.RUNNING || it.phase == TransferPhase.PROCESSING }?.let {
                Text("Downloading ${it.percent}%", color = gold, fontSize = 11.sp)
            }
        }
        IconButton(onClick = onFavorite) {
            FavoriteIcon(favorite)
        }
        IconButton(onClick = onDownload) { Icon(Icons.Default.Download, "Download", tint = gold) }
    }
}

/** One category on the landing list: open on tap, lock to hide, long-press and drag to reorder. */
@Composable
fun CategoryRow(
    name: String,
    kind: MediaKind,
    count: Int,
    locked: Boolean,
    dragging: Boolean,
    dragOffset: Float,
    onSelect: () -> Unit,
    onLockToggle: () -> Unit,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDrop: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .graphicsLayer { translationY = dragOffset }
            .clip(RoundedCornerShape(14.dp))
            .background(if (dragging) gold.copy(alpha = .25f) else panel)
            .border(1.dp, if (dragging) gold else Color.White.copy(alpha = .08f), RoundedCornerShape(14.dp))
            .clickable(enabled = !locked, onClick = onSelect)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!locked) {
            Icon(
                Icons.Default.DragHandle, "Reorder", tint = muted,
                modifier = Modifier.pointerInput(name) {
                    detectDragGesturesAfterLongPress(
                        onDragStart = { onDragStart() },
                        onDragEnd = onDrop,
                        onDragCancel = onDrop,
                        onDrag = { change, amount -> change.consume(); onDrag(amount.y) },
                    )
                },
            )
            Spacer(Modifier.width(8.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(if (name == "All") "All ${kind.name.lowercase()}" else name, color = if (locked) muted else Color.White, fontWeight = FontWeight.Bold)
            Text("$count items", color = muted, fontSize = 11.sp)
        }
        IconButton(onClick = onLockToggle) {
            Icon(if (locked) Icons.Default.Lock else Icons.Default.LockOpen, if (locked) "Show category" else "Hide category", tint = gold)
        }
    }
}

private fun categoryLandingPrefs(context: Context) = context.getSharedPreferences("fds_category_landing", Context.MODE_PRIVATE)

/** Hides a visible category or shows a hidden one, and keeps the choice under [preferenceKey]. */
internal fun categoryLandingToggleHidden(context: Context, preferenceKey: String, hidden: MutableState<Set<String>>, item: String) {
    hidden.value = if (item in hidden.value) hidden.value - item else hidden.value + item
    categoryLandingPrefs(context).edit().putStringSet("$preferenceKey:hidden", hidden.value).apply()
}

/** Moves [item] by [steps] rows among the visible categories and keeps the new order. */
internal fun categoryLandingMove(
    hidden: MutableState<Set<String>>,
    ordered: MutableState<List<String>>,
    context: Context,
    preferenceKey: String,
    item: String,
    steps: Int,
) {
    val visible = ordered.value.filterNot { it in hidden.value }.toMutableList()
    val from = visible.indexOf(item)
    if (from < 0) return
    visible.removeAt(from)
    visible.add((from + steps).coerceIn(0, visible.size), item)
    ordered.value = visible + ordered.value.filter { it in hidden.value }
    categoryLandingPrefs(context).edit().putString("$preferenceKey:order", ordered.value.joinToString("\n")).apply()
}

internal fun categoryLandingDragOffset(dragOffset: MutableState<Float>): Float = dragOffset.value

internal fun categoryLandingSetDragOffset(dragOffset: MutableState<Float>, value: Float) {
    dragOffset.value = value
}

internal fun categoryLandingSetDraggingItem(draggingItem: MutableState<String?>, item: String?) {
    draggingItem.value = item
}

/** A quiet festive backdrop behind the settings list, tinted by the active festival palette. */
@Composable
fun FestivalDecor() {
    val accent = gold
    Box(Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Brush.verticalGradient(listOf(accent.copy(alpha = .22f), Color.Transparent, accent.copy(alpha = .12f)))))
}

@Composable
private fun ScreenHeader(title: String, back: (() -> Unit)?, backIcon: @Composable RowScope.() -> Unit, actions: @Composable () -> Unit = {}) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        back?.let { TextButton(onClick = it, content = backIcon) }
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f).padding(start = 8.dp))
        actions()
    }
}

@Composable
private fun ConfirmDialog(title: @Composable () -> Unit, confirm: @Composable RowScope.() -> Unit, cancel: @Composable RowScope.() -> Unit, onConfirm: () -> Unit, onCancel: () -> Unit) {
    AlertDialog(
        onDismissRequest = onCancel,
        title = title,
        confirmButton = { TextButton(onClick = onConfirm, content = confirm) },
        dismissButton = { TextButton(onClick = onCancel, content = cancel) },
        containerColor = panel,
    )
}

@Composable
private fun RestoringScreen(vm: FdsViewModel) {
    Column(Modifier.fillMaxSize().padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically)) {
        val error = vm.restoreError
        if (error == null) {
            CircularProgressIndicator(color = gold)
            Text("Loading ${vm.profileName}…", color = Color.White)
        } else {
            Text(error, color = Color.White, textAlign = TextAlign.Center)
            Button(onClick = remember(vm) { FdsExperienceRestore(vm) }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$1753213477`)
        }
        OutlinedButton(onClick = remember(vm) { FdsExperienceCancelRestore(vm) }, content = ComposableSingletonsMainActivityKt.`lambda$1740895623`)
    }
}

@Composable
private fun DeletePlaylistDialog(vm: FdsViewModel, pendingDelete: MutableState<Profile?>) {
    val profile = pendingDelete.value ?: return
    ConfirmDialog(
        ComposableSingletonsMainActivityKt.`lambda$_1810444045`, ComposableSingletonsMainActivityKt.`lambda$_127725286`,
        ComposableSingletonsMainActivityKt.`lambda$_1745165736`,
        onConfirm = { vm.deletePlaylist(profile); pendingDelete.value = null },
        onCancel = { pendingDelete.value = null },
    )
}

@Composable
private fun ProfilePickerScreen(vm: FdsViewModel, tvMode: Boolean) {
    val editMode = remember { mutableStateOf(false) }
    val pendingDelete = remember { mutableStateOf<Profile?>(null) }
    val profiles = vm.savedProfiles
    Column(Modifier.fillMaxSize().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Image(painterResource(R.drawable.fds_logo), "FDS", Modifier.size(56.dp))
        Text("WHO'S WATCHING?", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black)
        if (tvMode) {
            val firstProfileFocus = remember { FocusRequester() }
            val tile = remember(profiles) { TvProfilePickerItem(profiles, firstProfileFocus, vm) }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(22.dp)) { items(profiles.size) { tile(this, it) } }
            LaunchedEffect(profiles) { firstProfileFocus.requestFocusWhenPlaced() }
        } else {
            val tile = remember(profiles) { ProfilePickerItemContent(profiles, vm, editMode, pendingDelete) }
            LazyVerticalGrid(GridCells.Adaptive(104.dp), Modifier.weight(1f, fill = false), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                items(
                    profiles.size,
                    key = ProfileKeyFunction({ i, p -> "$i|${p.name}|${p.server}|${p.username}" }, profiles),
                    span = ProfileSpanFunction({ _, _, _ -> GridItemSpan(1) }, profiles),
                    contentType = ProfileContentTypeFunction(profiles),
                ) { tile(this, it) }
            }
        }
        if (vm.playlistSwitching) {
            CircularProgressIndicator(color = gold)
            Text("Opening playlist…", color = muted)
            OutlinedButton(onClick = vm::cancelPlaylistSwitch, content = ComposableSingletonsMainActivityKt.`lambda$_907455001`)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(onClick = vm::addPlaylist, colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink), content = ComposableSingletonsMainActivityKt.`lambda$450353286`)
                if (!tvMode) OutlinedButton(onClick = { editMode.value = !editMode.value }) { Text(if (editMode.value) "DONE" else "EDIT", color = gold) }
            }
        }
        vm.message?.let { Text(it, color = gold, fontSize = 13.sp, textAlign = TextAlign.Center) }
    }
    DeletePlaylistDialog(vm, pendingDelete)
}

@Composable
private fun LoginScreen(vm: FdsViewModel, tvMode: Boolean) {
    var name by rememberSaveable { mutableStateOf("") }
    var type by rememberSaveable { mutableStateOf(SourceType.XTREAM) }
    var server by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    val pendingDelete = remember { mutableStateOf<Profile?>(null) }
    BackHandler(enabled = vm.addingPlaylist, onBack = vm::cancelAddPlaylist)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (vm.addingPlaylist) IconButton(onClick = vm::cancelAddPlaylist, content = ComposableSingletonsMainActivityKt.`lambda$_1289327051`)
            Image(painterResource(R.drawable.fds_logo), "FDS", Modifier.size(48.dp))
            Spacer(Modifier.width(12.dp))
            Text("ADD YOUR PLAYLIST", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SourceType.entries.forEach { option ->
                val selected = type == option
                OutlinedButton(
                    onClick = { type = option },
                    colors = ButtonDefaults.outlinedButtonColors(containerColor = if (selected) gold else Color.Transparent, contentColor = if (selected) ink else gold),
                ) { Text(if (option == SourceType.XTREAM) "XTREAM CODES" else "M3U URL", fontWeight = FontWeight.Black) }
            }
        }
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Playlist name") }, singleLine = true)
        OutlinedTextField(server, { server = it }, Modifier.fillMaxWidth(), label = { Text(if (type == SourceType.XTREAM) "Server URL" else "M3U URL") }, singleLine = true)
        if (type == SourceType.XTREAM) {
            OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
            OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
        }
        Button(
            onClick = { vm.login(Profile(name.trim(), type, server.trim(), if (type == SourceType.XTREAM) username.trim() else "", if (type == SourceType.XTREAM) password else "")) },
            enabled = !vm.busy,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink),
        ) { Text(if (vm.busy) "CONNECTING…" else "LOGIN", fontWeight = FontWeight.Black) }
        vm.message?.let { Text(it, color = gold, fontSize = 13.sp) }
        val saved = vm.savedProfiles
        if (saved.isNotEmpty()) {
            Text("SAVED PLAYLISTS", color = muted, fontSize = 11.sp, fontWeight = FontWeight.Black)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (tvMode) {
                    val row = TvSavedPlaylistsItem(saved, vm)
                    items(saved.size, key = TvSavedPlaylistsKey({ "${it.name}|${it.server}|${it.username}" }, saved), contentType = TvSavedPlaylistsContentType(TvSavedPlaylistsNoKey, saved)) { row(this, it) }
                } else {
                    val row = SavedProfileItem(saved, vm, pendingDelete)
                    items(saved.size) { row(this, it) }
                }
            }
        }
    }
    DeletePlaylistDialog(vm, pendingDelete)
}

@Composable
private fun PlaylistsScreen(vm: FdsViewModel) {
    val pendingDelete = remember { mutableStateOf<Profile?>(null) }
    BackHandler(onBack = vm::closePlaylists)
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        ScreenHeader("PLAYLISTS", vm::closePlaylists, { ComposableSingletonsMainActivityKt.`lambda$1448526566`() }) {
            Button(onClick = vm::addPlaylist, colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink), content = ComposableSingletonsMainActivityKt.`lambda$805972792`)
        }
        val profiles = vm.savedProfiles
        val row = remember(profiles) { PlaylistItemContent(profiles, vm, pendingDelete) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(profiles.size, key = PlaylistItemKey({ "${it.name}|${it.server}|${it.username}" }, profiles), contentType = PlaylistItemContentType(PlaylistNoKey, profiles)) { row(this, it) }
        }
    }
    DeletePlaylistDialog(vm, pendingDelete)
}

@Composable
private fun AccountScreen(vm: FdsViewModel, config: ControlConfig?, tvMode: Boolean, onRecheck: () -> Unit) {
    val context = LocalContext.current
    val client = remember { ControlClient(context) }
    val accountState = remember { mutableStateOf<ControlState>(ControlState.Checking) }
    var dialog by remember { mutableStateOf<String?>(null) }
    BackHandler(onBack = vm::closeAccount)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ScreenHeader("ACCOUNT", vm::closeAccount, { ComposableSingletonsMainActivityKt.`lambda$1123618295`() }) {
            IconButton(onClick = { vm.screen = AppScreen.PLAYLISTS }, content = ComposableSingletonsMainActivityKt.`lambda$2019556943`)
            TextButton(onClick = vm::logout, content = ComposableSingletonsMainActivityKt.`lambda$734825201`)
        }
        val profile = vm.activeProfile
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(panel).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(vm.profileName, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
            profile?.let { Text(it.server, color = muted, fontSize = 12.sp) }
            val info = vm.accountInfo
            if (info != null) {
                Text("Status: ${info.status}", color = Color.White)
                val expiry = if (info.expiresAt > 0) java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.ENGLISH).format(java.util.Date(info.expiresAt * 1000)) else "Unlimited"
                Text("Expires: $expiry", color = Color.White)
                Text("Connections: ${info.activeConnections} of ${info.maxConnections}", color = Color.White)
            } else {
                Text("The provider has sent no account details for this playlist.", color = muted, fontSize = 12.sp)
            }
        }
        if (config?.premiumAccess == true) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ComposableSingletonsMainActivityKt.`lambda$703949119`(this)
                Spacer(Modifier.width(6.dp))
                Text("PREMIUM ACTIVE", color = gold, fontWeight = FontWeight.Black)
            }
        } else {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(onClick = { dialog = "activate" }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$_203682755`)
                OutlinedButton(onClick = { dialog = "restore" }, content = ComposableSingletonsMainActivityKt.`lambda$1776739812`)
            }
        }
        NeedHelpWhatsApp(tv = tvMode)
    }
    val close = { dialog = null; if (accountState.value is ControlState.Allowed) onRecheck() }
    when (dialog) {
        "activate" -> ActivationDialog({ fdsRootActivateAndReturn9(client, accountState, it) }, close)
        "restore" -> RestorePremiumDialog(remember(client) { FdsRootRequestRestoreRef7(client) }, remember(client) { FdsRootRequestRestoreRef8(client) }, client, accountState, tvMode, close)
    }
}

private fun kindOf(tab: Tab) = when (tab) {
    Tab.LIVE -> MediaKind.LIVE
    Tab.MOVIES -> MediaKind.MOVIE
    Tab.SERIES -> MediaKind.SERIES
    Tab.RADIO -> MediaKind.RADIO
    Tab.HOME -> null
}

@Composable
private fun MainScreen(vm: FdsViewModel, tvMode: Boolean, onModeChange: (DeviceMode) -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Text(vm.profileName.ifBlank { "FDS" }, color = gold, fontSize = 18.sp, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 14.dp, top = 8.dp))
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = vm::refresh) { Icon(Icons.Default.Refresh, "Refresh", tint = Color.White) }
            IconButton(onClick = vm::openPlaylists, content = ComposableSingletonsMainActivityKt.`lambda$_789576681`)
            IconButton(onClick = vm::openDownloads, content = ComposableSingletonsMainActivityKt.`lambda$_66286248`)
            IconButton(onClick = vm::openAccount, content = ComposableSingletonsMainActivityKt.`lambda$657004185`)
            IconButton(onClick = vm::openSettings, content = ComposableSingletonsMainActivityKt.`lambda$1380294618`)
            if (!tvMode) IconButton(onClick = { onModeChange(DeviceMode.TV) }, content = ComposableSingletonsMainActivityKt.`lambda$2103585051`)
        }
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 6.dp)) {
            Tab.entries.forEach { tab ->
                val selected = vm.tab == tab
                TextButton(onClick = { vm.openMobileTab(tab); kindOf(tab)?.let(vm::openSection) }) {
                    Icon(tab.icon, null, tint = if (selected) gold else muted, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(tab.title, color = if (selected) gold else Color.White, fontSize = 12.sp, fontWeight = if (selected) FontWeight.Black else FontWeight.Normal)
                }
            }
        }
        val kind = kindOf(vm.tab)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (kind == null) HomeTab(vm, tvMode) else SectionTab(vm, kind, tvMode)
        }
    }
}

@Composable
private fun HomeTab(vm: FdsViewModel, tvMode: Boolean) {
    val pendingContinueRemoval = remember { mutableStateOf<MediaEntry?>(null) }
    val titles = vm.items.filter { it.kind == MediaKind.MOVIE || it.kind == MediaKind.SERIES }
    val rails = listOf(
        Triple("Continue Watching", vm.continueWatching(), ContinueWatchingPlayAction(vm)),
        Triple("Favorites", vm.items.filter { vm.isFavorite(it) }, FavoritesPlayAction(vm)),
        Triple("Recently added", titles.recentlyAddedItems().take(20), RecentlyAddedPlayAction(vm)),
        Triple("Popular", titles.popularItems().take(20), PopularPlayAction(vm)),
    ).filter { it.second.isNotEmpty() }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item(content = ComposableSingletonsMainActivityKt.`lambda$_875903062`)
        if (rails.isEmpty()) item { Text("Open Live, Movies, Series or Radio to load your playlist.", color = muted) }
        rails.forEach { (title, list, play) ->
            item(key = title) {
                Text(title, color = Color.White, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (tvMode) {
                        val card = TvRailItem(list, vm, Modifier)
                        items(list.size, key = TvRailKey({ _, entry -> "${entry.kind}:${entry.id}" }, list), contentType = TvRailNoContentType(list)) { card(this, it) }
                    } else {
                        val longClick: ((MediaEntry) -> Unit)? = if (title == "Continue Watching") { entry -> pendingContinueRemoval.value = entry } else null
                        items(list.size) { AnimatedPosterRailItem(list, it, play, longClick) }
                    }
                }
            }
        }
    }
    pendingContinueRemoval.value?.let { entry ->
        ConfirmDialog(
            ComposableSingletonsMainActivityKt.`lambda$_143452072`, ComposableSingletonsMainActivityKt.`lambda$_1947429615`,
            ComposableSingletonsMainActivityKt.`lambda$_1663444077`,
            onConfirm = { vm.removeFromContinueWatching(entry); pendingContinueRemoval.value = null },
            onCancel = { pendingContinueRemoval.value = null },
        )
    }
}

@Composable
private fun SectionTab(vm: FdsViewModel, kind: MediaKind, tvMode: Boolean) {
    val state = vm.sectionState(kind)
    when {
        vm.sectionLoadingKind == kind || state == LoadState.Loading -> Column(
            Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        ) {
            CircularProgressIndicator(color = gold)
            Text(vm.sectionProgress.describe(), color = Color.White)
            OutlinedButton(onClick = vm::cancelSectionLoad, content = ComposableSingletonsMainActivityKt.`lambda$2038763016`)
        }
        state is LoadState.Ready && tvMode -> TvCatalog(vm, kind, state.list)
        state is LoadState.Ready && vm.categoryBrowserVisible(kind) -> CategoryLanding(vm, kind, state.list)
        // The section's list as the view model holds it now, with the artwork looked up since it loaded.
        state is LoadState.Ready -> CatalogGrid(vm, kind, vm.items.filter { it.kind == kind })
        else -> Column(Modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)) {
            if (state is LoadState.Error) Text(state.message, color = Color.White, textAlign = TextAlign.Center)
            Button(onClick = { vm.openSection(kind) }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$1753213477`)
        }
    }
}

private fun continueCategory(vm: FdsViewModel, kind: MediaKind) = vm.continueWatching().filter { it.kind == kind }

@Composable
private fun CategoryLanding(vm: FdsViewModel, kind: MediaKind, list: List<MediaEntry>) {
    val context = LocalContext.current
    val preferenceKey = "${vm.activeProfile?.server}|${vm.activeProfile?.username}|$kind"
    val counts = remember(list) { list.groupingBy { it.categoryName }.eachCount() }
    val hidden = remember(preferenceKey) {
        mutableStateOf(categoryLandingPrefs(context).getStringSet("$preferenceKey:hidden", null).orEmpty().toSet())
    }
    val ordered = remember(preferenceKey, counts) {
        val saved = categoryLandingPrefs(context).getString("$preferenceKey:order", null)?.split('\n').orEmpty().filter { it in counts }
        mutableStateOf(saved + orderEntertainmentCategories(counts.keys.filterNot { it in saved }))
    }
    val draggingItem = remember { mutableStateOf<String?>(null) }
    val dragOffset = remember { mutableStateOf(0f) }
    val query = vm.categoryQuery(kind)
    val continuing = continueCategory(vm, kind)
    val visible = (listOf("All") + (if (continuing.isNotEmpty()) listOf("Continue Watching") else emptyList()) + ordered.value.filterNot { it in hidden.value })
        .filter { query.isBlank() || it.contains(query, ignoreCase = true) }
    val hiddenNames = ordered.value.filter { it in hidden.value && (query.isBlank() || it.contains(query, ignoreCase = true)) }
    val countFor: (String) -> Int = { name -> if (name == "All") list.size else if (name == "Continue Watching") continuing.size else counts[name] ?: 0 }
    val position = remember(kind) { vm.categoryLandingPosition(kind) }
    val landingState = rememberLazyListState(position.first, position.second)
    LaunchedEffect(landingState) {
        snapshotFlow { landingState.firstVisibleItemIndex to landingState.firstVisibleItemScrollOffset }.collect(CategoryLandingPositionCollector<Unit>(vm, kind))
    }
    val rowStridePx = with(LocalDensity.current) { 72.dp.toPx() }
    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        OutlinedTextField(
            query, { vm.setCategoryQuery(kind, it) }, Modifier.fillMaxWidth(), singleLine = true,
            placeholder = ComposableSingletonsMainActivityKt.`lambda$710873544`, leadingIcon = ComposableSingletonsMainActivityKt.`lambda$1853221129`,
        )
        Spacer(Modifier.height(8.dp))
        val row = CategoryLandingRow(visible, kind, countFor, vm, landingState, { vm.openCategory(kind, it) }, hidden, context, preferenceKey, draggingItem, dragOffset, rowStridePx, ordered)
        val plainRow = CategoryLandingPlainRow(hiddenNames, kind, countFor, hidden, context, preferenceKey)
        LazyColumn(state = landingState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(visible.size, key = CategoryLandingItemKey({ "visible:$it" }, visible), contentType = CategoryLandingContentType(CategoryLandingNullKey, visible)) { row(this, it) }
            if (hiddenNames.isNotEmpty()) {
                item(content = ComposableSingletonsMainActivityKt.`lambda$1729310679`)
                items(hiddenNames.size, key = CategoryLandingItemKey({ "hidden:$it" }, hiddenNames), contentType = CategoryLandingItemContentType(CategoryLandingNoType, hiddenNames)) { plainRow(this, it) }
            }
        }
    }
}

@Composable
private fun CatalogGrid(vm: FdsViewModel, kind: MediaKind, list: List<MediaEntry>) {
    val category = vm.selectedCategory(kind)
    val appliedQuery = remember(kind, category) { mutableStateOf(vm.catalogQuery(kind)) }
    val pendingContinueRemoval = remember { mutableStateOf<MediaEntry?>(null) }
    val source = if (category == "Continue Watching") continueCategory(vm, kind) else list
    val filtered = source.filter { (category == "All" || category == "Continue Watching" || it.categoryName == category) && it.name.contains(appliedQuery.value.trim(), ignoreCase = true) }
    BackHandler { vm.showCategoryBrowser(kind) }
    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { vm.showCategoryBrowser(kind) }, content = ComposableSingletonsMainActivityKt.`lambda$1523030947`)
            Text(category, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        }
        OutlinedTextField(
            appliedQuery.value, { appliedQuery.value = it; vm.setCatalogQuery(kind, it) }, Modifier.fillMaxWidth(), singleLine = true,
            placeholder = ComposableSingletonsMainActivityKt.`lambda$_1177310196`, leadingIcon = ComposableSingletonsMainActivityKt.`lambda$1112166221`,
        )
        Spacer(Modifier.height(8.dp))
        val position = remember(kind, category, appliedQuery.value) { vm.catalogPosition(kind, category, appliedQuery.value) }
        val gridState = remember(kind, category, appliedQuery.value) { LazyGridState(position.first, position.second) }
        LaunchedEffect(gridState) {
            snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
                .collect(CatalogPositionCollector(vm, kind, category, appliedQuery))
        }
        val tile = CatalogTileItem(filtered, vm, kind, category, appliedQuery, gridState, filtered, pendingContinueRemoval)
        LazyVerticalGrid(GridCells.Adaptive(if (kind.isLiveLike()) 150.dp else 108.dp), state = gridState, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(
                filtered.size,
                key = TileKey({ _, entry -> "${entry.kind}:${entry.id}" }, filtered),
                span = TileSpan({ _, _, _ -> GridItemSpan(1) }, filtered),
                contentType = TileContentType(filtered),
            ) { i ->
                val entry = filtered[i]
                LaunchedEffect(entry.kind, entry.id) { if (!kind.isLiveLike() && entry.imageUrl.isBlank()) vm.requestArtwork(entry) }
                tile.invoke(this, i)
            }
        }
    }
    pendingContinueRemoval.value?.let { entry ->
        ConfirmDialog(
            ComposableSingletonsMainActivityKt.`lambda$913090378`, ComposableSingletonsMainActivityKt.`lambda$1256318001`,
            ComposableSingletonsMainActivityKt.`lambda$_817915153`,
            onConfirm = { vm.removeFromContinueWatching(entry); pendingContinueRemoval.value = null },
            onCancel = { pendingContinueRemoval.value = null },
        )
    }
}

@Composable
private fun DownloadsScreen(vm: FdsViewModel, openedOffline: Boolean, onTryOnline: () -> Unit) {
    val pendingDelete = remember { mutableStateOf<OfflineDownload?>(null) }
    BackHandler(enabled = !openedOffline, onBack = vm::closeDownloads)
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ScreenHeader("MY DOWNLOADS", if (openedOffline) null else vm::closeDownloads, ComposableSingletonsMainActivityKt.`lambda$166856430`) {
            if (openedOffline) OutlinedButton(onClick = onTryOnline, content = ComposableSingletonsMainActivityKt.`lambda$150437885`)
        }
        vm.downloadProgress.forEach { (key, percent) ->
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(panel).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(vm.downloadTitles[key].orEmpty(), color = Color.White, fontWeight = FontWeight.Bold)
                    Text("Downloading $percent%", color = gold, fontSize = 12.sp)
                }
                TextButton(onClick = { vm.cancelOfflineDownload(key) }, content = ComposableSingletonsMainActivityKt.`lambda$1373874997`)
            }
        }
        val downloads = vm.offlineDownloads
        if (downloads.isEmpty() && vm.downloadProgress.isEmpty()) Text("No downloads yet.", color = muted)
        val row = remember(downloads) { OfflineDownloadItemContent(downloads, vm, pendingDelete) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) { items(downloads.size) { row(this, it) } }
    }
    pendingDelete.value?.let { download ->
        ConfirmDialog(
            ComposableSingletonsMainActivityKt.`lambda$2057262869`, ComposableSingletonsMainActivityKt.`lambda$_693335666`,
            ComposableSingletonsMainActivityKt.`lambda$1633826704`,
            onConfirm = { vm.deleteOffline(download); pendingDelete.value = null },
            onCancel = { pendingDelete.value = null },
        )
    }
}

/** A title whose name or category marks it adult opens only after the parental PIN, when one is set. */
@Composable
private fun AdultGate(vm: FdsViewModel, content: @Composable () -> Unit) {
    val context = LocalContext.current
    val title = when (vm.screen) {
        AppScreen.PLAYER -> vm.currentItem
        AppScreen.MOVIE_DETAILS -> vm.currentMovie
        else -> vm.currentSeries
    }
    var unlocked by remember { mutableStateOf<String?>(null) }
    val key = title?.let { "${it.kind}:${it.id}" }
    if (title == null || !title.isAdultContent() || unlocked == key || !ParentalControlStore.isEnabled(context)) {
        content()
        return
    }
    ParentalUnlockDialog(
        onCancel = {
            when (vm.screen) {
                AppScreen.PLAYER -> vm.closePlayer()
                AppScreen.MOVIE_DETAILS -> vm.closeMovieDetails()
                else -> vm.closeSeries()
            }
        },
        onUnlocked = { unlocked = key },
    )
}

@Composable
private fun MovieDetailsScreen(vm: FdsViewModel, onDownload: (MediaEntry) -> Unit) {
    val movie = vm.currentMovie ?: return
    BackHandler(onBack = vm::closeMovieDetails)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ScreenHeader(movie.name, vm::closeMovieDetails, { ComposableSingletonsMainActivityKt.`lambda$_829811508`(this) })
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Artwork(movie, Modifier.width(130.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp)))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                val info = vm.movieInfo
                if (info == null) Text("Loading details…", color = muted)
                info?.let {
                    listOf("Genre" to it.genre, "Year" to it.year, "Duration" to it.duration, "Rating" to it.rating, "Director" to it.director, "Cast" to it.cast)
                        .filter { (_, value) -> value.isNotBlank() }
                        .forEach { (label, value) -> Text("$label: $value", color = Color.White, fontSize = 13.sp) }
                }
            }
        }
        (vm.movieInfo?.plot?.takeIf { it.isNotBlank() } ?: movie.plot).takeIf { it.isNotBlank() }?.let { Text(it, color = muted) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = vm::playMovie, enabled = !vm.busy, colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink)) { Text("PLAY", fontWeight = FontWeight.Black) }
            val favorite = vm.isFavorite(movie)
            IconButton(onClick = remember(vm, movie) { FavoriteToggleAction(vm, movie) }) {
                FavoriteIcon(favorite)
            }
            IconButton(onClick = { onDownload(movie) }) { Icon(Icons.Default.Download, "Download", tint = gold) }
        }
        vm.downloadStates["${movie.kind}:${movie.id}"]?.takeIf { it.phase == TransferPhase.RUNNING || it.phase == TransferPhase.PROCESSING }?.let {
            Text("Downloading ${it.percent}%", color = gold)
        }
    }
}

@Composable
private fun SeriesOverviewScreen(vm: FdsViewModel) {
    val series = vm.currentSeries ?: return
    BackHandler(onBack = vm::closeSeries)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ScreenHeader(series.name, vm::closeSeries, { ComposableSingletonsMainActivityKt.`lambda$_491255851`(this) })
        Artwork(series, Modifier.width(150.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(12.dp)))
        if (series.plot.isNotBlank()) Text(series.plot, color = muted)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = vm::openSeriesEpisodes, enabled = !vm.busy, colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink)) { Text("EPISODES", fontWeight = FontWeight.Black) }
            val favorite = vm.isFavorite(series)
            IconButton(onClick = remember(vm, series) { FavoriteToggleAction(vm, series) }) {
                FavoriteIcon(favorite)
            }
        }
    }
}

@Composable
private fun SeriesDetailsScreen(vm: FdsViewModel, tvMode: Boolean) {
    val series = vm.currentSeries ?: return
    BackHandler(onBack = vm::closeSeriesEpisodes)
    val seasons = vm.seriesEpisodes.map { it.seasonNumber }.distinct().sorted()
    val season = remember { mutableStateOf(0) }
    season.value = vm.seriesSelectedSeason ?: seasons.firstOrNull() ?: 0
    val episodes = vm.seriesEpisodes.filter { it.seasonNumber == season.value }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        ScreenHeader(series.name, vm::closeSeriesEpisodes, { ComposableSingletonsMainActivityKt.`lambda$_491255851`(this) })
        vm.resumeEpisodeTarget?.let {
            Button(onClick = vm::resumeSavedEpisode, colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink)) { Text("RESUME ${it.name}", maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
        if (tvMode) {
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                val seasonItem = SeasonItemContent(seasons, season.value, vm)
                LazyColumn(Modifier.width(170.dp)) {
                    items(seasons.size, key = SeasonItemsKey({ "season:$it" }, seasons), contentType = SeasonItemsContentType(SeasonItemsContentTypeDefault, seasons)) { seasonItem(this, it) }
                }
                val selectedEpisodeFocus = remember { FocusRequester() }
                LaunchedEffect(vm.seriesSelectedEpisodeId) { if (vm.seriesSelectedEpisodeId != null) selectedEpisodeFocus.requestFocusWhenPlaced() }
                val episodeItem = EpisodeItemContent(episodes, vm, selectedEpisodeFocus, season.value)
                val gridState = rememberLazyGridState(episodes.indexOfFirst { it.id == vm.seriesSelectedEpisodeId }.coerceAtLeast(0))
                LazyVerticalGrid(GridCells.Adaptive(200.dp), state = gridState, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(
                        episodes.size,
                        key = EpisodeItemsKey({ _, episode -> (episode as MediaEntry).id }, episodes),
                        span = EpisodeItemsSpan({ _, _ -> GridItemSpan(1) }, episodes),
                        contentType = EpisodeItemsContentType(episodes),
                    ) { episodeItem(this, it) }
                }
            }
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(seasons.size) { index ->
                    val number = seasons[index]
                    OutlinedButton(
                        onClick = { vm.selectSeriesSeason(number) },
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = if (number == season.value) gold else Color.Transparent, contentColor = if (number == season.value) ink else gold),
                    ) { Text("Season $number") }
                }
            }
            val row = SeriesDetailsItemContent(episodes, vm, vm.resumeEpisodeTarget, season)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(episodes.size, key = SeriesEpisodeKey({ _, episode -> (episode as MediaEntry).id }, episodes), contentType = SeriesDetailsItemKey(episodes)) { row.Item(this, it) }
            }
        }
    }
}

/** The TV catalogue: a category column beside a grid whose focused title comes back on return. */
@Composable
private fun TvCatalog(vm: FdsViewModel, kind: MediaKind, list: List<MediaEntry>) {
    val selected = vm.selectedCategory(kind)
    val query = vm.catalogQuery(kind)
    val categories = listOf("All") + orderEntertainmentCategories(list.map { it.categoryName }.distinct())
    val filtered = list.filter { (selected == "All" || it.categoryName == selected) && it.name.contains(query.trim(), ignoreCase = true) }
    val savedFocusId = vm.catalogFocusedItem(kind, selected, query)
    val startOnFirstItem = filtered.none { it.id == savedFocusId }
    val restoredItemFocus = remember { FocusRequester() }
    val firstItemFocus = remember { FocusRequester() }
    val appliedQuery = remember(kind) { mutableStateOf(query) }
    val position = remember(kind, selected, query) { vm.catalogPosition(kind, selected, query) }
    val gridState = remember(kind, selected, query) { LazyGridState(position.first, position.second) }
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
            .collect(CatalogPositionCollector(vm, kind, selected, appliedQuery))
    }
    LaunchedEffect(kind, selected, savedFocusId) { (if (startOnFirstItem) firstItemFocus else restoredItemFocus).requestFocusWhenPlaced() }
    Row(Modifier.fillMaxSize().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        val category = CategoryItemContent(categories, selected, vm, kind)
        LazyColumn(Modifier.width(200.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(categories.size, key = CategoryLandingItemKey({ "category:$it" }, categories), contentType = CategoryContentType(CategoryNullKey, categories)) { category(this, it) }
        }
        val card = GridItemContent(filtered, vm, savedFocusId, restoredItemFocus, startOnFirstItem, firstItemFocus, kind, selected, query, filtered)
        LazyVerticalGrid(GridCells.Adaptive(160.dp), state = gridState, horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(
                filtered.size,
                key = SectionKey({ _, entry -> "${entry.kind}:${entry.id}" }, filtered),
                span = SectionSpan({ _, _, _ -> GridItemSpan(1) }, filtered),
                contentType = SectionContentType(filtered),
            ) { card(this, it) }
        }
    }
}

/** Lazy rows place their items a frame or two after the effect starts; focus goes to the item once it is there. */
private suspend fun FocusRequester.requestFocusWhenPlaced() {
    repeat(10) {
        withFrameNanos { }
        if (requestFocus(FocusDirection.Enter)) return
    }
}
