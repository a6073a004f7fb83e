package com.dorrotra.streamplayer

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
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
        content = content,
    )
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
                is ControlState.Allowed -> FdsExperience(current, chooseMode, startOffline = false) { checks++ }
                is ControlState.Error -> GateMessage(gate.message) {
                    Button(onClick = { checks++ }, colors = ButtonDefaults.buttonColors(containerColor = gold), content = ComposableSingletonsMainActivityKt.`lambda$1753213477`)
                    if (client.canOpenDownloadsOffline()) {
                        OutlinedButton(onClick = { offline = true }, content = ComposableSingletonsMainActivityKt.`lambda$770468041`)
                    }
                }
                is ControlState.ActivationRequired -> ActivationGate(client, state, gate.message)
                is ControlState.TrialExpired -> GateMessage(gate.message, gate.lapse?.let { "Premium ${it.reason}." }) {
                    if (client.canOpenDownloadsOffline()) {
                        OutlinedButton(onClick = { offline = true }, content = ComposableSingletonsMainActivityKt.`lambda$1410993796`)
                    }
                }
                is ControlState.UpdateRequired -> GateMessage(gate.message) {
                    if (gate.updateUrl.isNotBlank()) {
                        Button(onClick = { openLink(context, gate.updateUrl) }, colors = ButtonDefaults.buttonColors(containerColor = gold)) {
                            Text("UPDATE", color = ink, fontWeight = FontWeight.Black)
                        }
                    }
                }
                is ControlState.Maintenance -> GateMessage(gate.message) {}
            }
        }
        AnimatedVisibility(visible = splash, content = ComposableSingletonsMainActivityKt.`lambda$456374652`)
    }
}

@Composable
private fun GateMessage(message: String, detail: String? = null, actions: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
    ) {
        Image(painterResource(R.drawable.fds_logo), "FDS", Modifier.size(72.dp))
        Text(message, color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center)
        detail?.let { Text(it, color = muted, fontSize = 13.sp, textAlign = TextAlign.Center) }
        actions()
        NeedHelpWhatsApp()
    }
}

@Composable
private fun ActivationGate(client: ControlClient, state: MutableState<ControlState>, message: String) {
    val key = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    GateMessage(message) {
        androidx.compose.material3.OutlinedTextField(key.value, { key.value = it }, label = ComposableSingletonsMainActivityKt.`lambda$_1575595693`, singleLine = true)
        LaunchedEffect(busy.value) {
            if (busy.value) activationGateActivate({ fdsRootActivateInto(client, state, it) }, busy, key)
        }
        OutlinedButton(onClick = { busy.value = true }, enabled = !busy.value && key.value.isNotBlank(), content = ComposableSingletonsMainActivityKt.`lambda$1907430618`)
    }
}

internal fun openLink(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

/** Everything behind the licence gate. */
@Composable
fun FdsExperience(mode: DeviceMode, onModeChange: (DeviceMode) -> Unit, startOffline: Boolean, onRecheck: () -> Unit) {
    val app = LocalContext.current.applicationContext as Application
    val vm: FdsViewModel = viewModel { FdsViewModel(app) }
    LaunchedEffect(Unit) { if (startOffline) vm.openDownloads() else vm.restore() }
    val tvMode = mode == DeviceMode.TV
    when (vm.screen) {
        AppScreen.SETTINGS -> SettingsScreen(vm, tvMode, onModeChange)
        else -> Box(Modifier.fillMaxSize().background(ink), contentAlignment = Alignment.Center) {
            Text(vm.screen.name, color = Color.White)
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
                    Icon(if (favorite) Icons.Default.Star else Icons.Default.StarBorder, if (favorite) "Remove favorite" else "Add favorite", tint = gold)
                }
            }
        }
        Text(item.name, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp))
    }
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
            Icon(if (favorite) Icons.Default.Star else Icons.Default.StarBorder, if (favorite) "Remove favorite" else "Add favorite", tint = gold)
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
