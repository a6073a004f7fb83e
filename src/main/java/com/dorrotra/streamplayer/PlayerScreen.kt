/*
 * Shows the view model's current item full screen in a LibVLC player and wires remote keys, touch
 * gestures, track menus and resume to it. One LibVLC engine and one MediaPlayer are remembered for
 * the whole screen, and a new stream only swaps the player's media. Side effects attach the event
 * listener for each stream URL, keep the screen on, pause on stop and resume on resume, load the
 * media and save progress every second. Seeks are merged through pendingSeekTarget and a single
 * seekJob. Controls hide after four seconds of playback. A resume dialog holds back autoplay until
 * the user chooses a start point.
 */
package com.dorrotra.streamplayer

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.ContextWrapper
import android.media.AudioManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Unwraps ContextWrapper layers until an Activity is found, and returns null if the chain ends in
 * a context that is neither.
 */
internal tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

private fun clock(ms: Long): String {
    val seconds = ms / 1000
    // Partial seconds are dropped, and the hour field appears only from one hour up: 65_000 ms
    // gives 1:05, and 3_725_000 ms (3725 s) gives 1:02:05.
    return if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60) else "%d:%02d".format(seconds / 60, seconds % 60)
}

@Composable
private fun PlayerButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(icon, description, tint = Color.White) }
}

/** Plays [FdsViewModel.currentItem] through LibVLC, with remote keys, gestures, track menus and resume. */
@Composable
fun PlayerScreen(
    vm: FdsViewModel,
    tvMode: Boolean,
    onClose: () -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onProgress: (MediaEntry, Long, Long) -> Unit,
) {
    // With no current item nothing is composed, not even the back handler.
    val item = vm.currentItem ?: return
    val context = LocalContext.current
    val activity = context.findActivity()
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Both are remembered without keys, so they outlive item changes. --network-caching=1500 asks
    // VLC to buffer 1500 ms of network input.
    val libVlc = remember { LibVLC(context, listOf("--network-caching=1500")) }
    val player = remember { MediaPlayer(libVlc) }
    val seekJob = remember { mutableStateOf<Job?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val controlsVisible = remember { mutableStateOf(true) }
    val audioMenuOpen = remember { mutableStateOf(false) }
    val subtitleMenuOpen = remember { mutableStateOf(false) }
    val rootFocused = remember { mutableStateOf(false) }
    val pendingSeekTarget = remember { mutableStateOf<Long?>(null) }
    val gestureOverlay = remember { mutableStateOf<String?>(null) }
    val rootFocus = remember { FocusRequester() }
    val topFocus = remember { FocusRequester() }
    var time by remember { mutableLongStateOf(0L) }
    var length by remember { mutableLongStateOf(0L) }
    // Keyed on the stream URL, so moving to another item clears the ended flag and hides the
    // next-episode button.
    var ended by remember(item.streamUrl) { mutableStateOf(false) }
    val positions = remember { context.getSharedPreferences("fds_playback_positions", Context.MODE_PRIVATE) }
    val key = "${item.kind}:${item.id}"
    // Positions are stored under kind:id. Live-like kinds never resume. A nonzero saved value
    // shows the resume dialog and stops the load effect from autoplaying.
    var resumeAt by remember(key) { mutableLongStateOf(if (item.kind.isLiveLike()) 0L else positions.getLong(key, 0L)) }
    val record = remember(vm) { RecordPlaybackProgressAction(vm) }

    DisposableEffect(player) { ReleasePlayerOnDispose(seekJob, player, libVlc) }
    // The listener is set again for each stream URL, so END_REACHED records the item that is
    // playing now rather than one captured earlier.
    DisposableEffect(player, item.streamUrl) {
        player.setEventListener { event ->
            when (event.type) {
                MediaPlayer.PLAYING -> isPlaying.value = true
                MediaPlayer.PAUSED, MediaPlayer.STOPPED -> isPlaying.value = false
                MediaPlayer.TIME_CHANGED -> time = event.timeChanged
                MediaPlayer.LENGTH_CHANGED -> length = event.lengthChanged
                // At the end, progress is reported with time equal to length. The saved position
                // is removed so the next open starts from zero, and the controls are shown again.
                MediaPlayer.END_REACHED -> {
                    isPlaying.value = false
                    ended = true
                    controlsVisible.value = true
                    record(item, player.length, player.length)
                    positions.edit().remove(key).apply()
                }
            }
        }
        ClearPlayerEventListener(player)
    }
    DisposableEffect(view) {
        view.keepScreenOn = true
        KeepScreenOnReset(view)
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch { resumeAfterSurfaceUpdate(player, isPlaying.value) }
            if (event == Lifecycle.Event.ON_STOP) player.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RemoveLifecycleObserver(lifecycleOwner, observer)
    }
    LaunchedEffect(item.streamUrl) {
        player.media = Media(libVlc, Uri.parse(item.streamUrl))
        // Autoplay happens only when there is no resume point; otherwise the dialog starts the
        // player. requestFocus throws if the requester is not attached yet, so it is wrapped. The
        // root box must hold focus for PlayerKeyHandler to get keys.
        if (resumeAt == 0L) player.play()
        runCatching { rootFocus.requestFocus() }
    }
    // Progress is saved each second while playing; the view model decides what Continue Watching keeps.
    LaunchedEffect(item.streamUrl) {
        while (true) {
            delay(1_000)
            // Nothing is saved while paused or in the first ten seconds. A viewer who stops at 8 s
            // therefore leaves the earlier saved position untouched.
            if (player.isPlaying && player.time >= 10_000L) {
                onProgress(item, player.time, player.length)
                positions.edit().putLong(key, player.time).apply()
            }
        }
    }
    // Any change to these keys restarts the effect and cancels a pending hide. The controls hide
    // only while playing and with both track menus closed.
    LaunchedEffect(controlsVisible.value, isPlaying.value, audioMenuOpen.value, subtitleMenuOpen.value) {
        if (controlsVisible.value && isPlaying.value && !audioMenuOpen.value && !subtitleMenuOpen.value) {
            delay(4_000)
            controlsVisible.value = false
        }
    }
    // Presses add to pendingSeekTarget rather than to the player's time, so three quick +10 s
    // presses from 60 s reach 90 s. The target is clamped to 0 and, once the length is known, to
    // the length, and the shown time jumps at once. Each press cancels the previous seekJob, so
    // seekByPendingTarget applies only the latest target.
    val seekBy: (Long) -> Unit = { delta ->
        val target = ((pendingSeekTarget.value ?: player.time) + delta).coerceAtLeast(0L)
            .let { if (player.length > 0) it.coerceAtMost(player.length) else it }
        pendingSeekTarget.value = target
        time = target
        seekJob.value?.cancel()
        seekJob.value = scope.launch { seekByPendingTarget(pendingSeekTarget, player) }
    }
    // Checks player.isPlaying rather than the isPlaying state, which changes only when an event
    // arrives. Every toggle shows the controls again.
    val togglePlay = {
        if (player.isPlaying) player.pause() else player.play()
        controlsVisible.value = true
    }
    BackHandler(onBack = onClose)

    // Touch gestures are added only outside TV mode. gestureOverlay carries the text drawn in the
    // middle of the screen.
    val gestures = if (tvMode) Modifier else Modifier.pointerInput(player, MobileGestureHandler(
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager, player, activity,
        remember { mutableStateOf(false) }, remember { mutableStateOf(0f) }, remember { mutableIntStateOf(0) },
        remember { mutableIntStateOf(100) }, remember { mutableFloatStateOf(0.5f) }, scope, gestureOverlay,
    ))
    // The root box holds focus and sees key events before its children. A tap anywhere toggles the
    // controls, and mobile gestures are chained on last.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .onFocusChanged { rootFocused.value = it.isFocused }
            .onPreviewKeyEvent(PlayerKeyHandler(
                player, vm.hasNextPlayable, onNext, vm.hasPreviousPlayable, onPrevious, seekBy, scope,
                audioMenuOpen, subtitleMenuOpen, rootFocused, isPlaying, controlsVisible, topFocus, rootFocus,
            ))
            .focusable()
            .pointerInput(Unit) { detectTapGestures { controlsVisible.value = !controlsVisible.value } }
            .then(gestures),
    ) {
        // The factory builds the video layout once and attaches the player to it there. With no
        // update block, recomposition does not attach it again.
        AndroidView({ VLCVideoLayout(it).also { layout -> player.attachViews(layout, null, false, false) } }, Modifier.fillMaxSize())
        AnimatedVisibility(controlsVisible.value, content = ComposableSingletonsPlayerScreenKt.controlsScrim)
        if (controlsVisible.value) {
            // The top row's key handler is given controlsVisible and rootFocus. topFocus marks the
            // back button so PlayerKeyHandler can reach it.
            Row(Modifier.fillMaxWidth().padding(8.dp).onPreviewKeyEvent(RootDownKeyHandler(scope, controlsVisible, rootFocus)), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = remember(vm) { ClosePlayerAction(vm) }, modifier = Modifier.focusRequester(topFocus), content = ComposableSingletonsPlayerScreenKt.backIcon)
                Text(item.name, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
                // Offered only on mobile with a resolved Activity. The call is wrapped because
                // enterPictureInPictureMode throws when the activity does not support it.
                if (activity != null && !tvMode) {
                    IconButton(
                        onClick = { runCatching { activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build()) } },
                        content = ComposableSingletonsPlayerScreenKt.pictureInPictureIcon,
                    )
                }
                Box {
                    IconButton(onClick = { audioMenuOpen.value = true }, content = ComposableSingletonsPlayerScreenKt.audioTracksIcon)
                    DropdownMenu(audioMenuOpen.value, { audioMenuOpen.value = false }) {
                        // -1 selects the default entry. The track lists are read each time the
                        // menu composes, so they show only the tracks the player knows at that
                        // moment.
                        DropdownMenuItem(ComposableSingletonsPlayerScreenKt.defaultAudioLabel, { player.audioTrack = -1; audioMenuOpen.value = false })
                        player.audioTracks.forEach { track ->
                            DropdownMenuItem({ Text(track.name) }, { player.audioTrack = track.id; audioMenuOpen.value = false })
                        }
                    }
                }
                Box {
                    IconButton(onClick = { subtitleMenuOpen.value = true }, content = ComposableSingletonsPlayerScreenKt.subtitlesIcon)
                    DropdownMenu(subtitleMenuOpen.value, { subtitleMenuOpen.value = false }) {
                        // -1 turns subtitles off, and the check mark appears while that is the
                        // current state.
                        DropdownMenuItem({ Text(if (player.spuTrack == -1) "Subtitles off ✓" else "Subtitles off") }, { player.spuTrack = -1; subtitleMenuOpen.value = false })
                        player.spuTracks.forEach { track ->
                            DropdownMenuItem({ Text(track.name) }, { player.spuTrack = track.id; subtitleMenuOpen.value = false })
                        }
                    }
                }
            }
            Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically) {
                // Skip buttons appear only when the view model reports a playable neighbour.
                // Rewind and forward go through seekBy in 10 s steps.
                if (vm.hasPreviousPlayable) PlayerButton(Icons.Default.SkipPrevious, "Previous", remember(vm) { PreviousPlayableAction(vm) })
                IconButton(onClick = { seekBy(-10_000) }, content = ComposableSingletonsPlayerScreenKt.rewindIcon)
                IconButton(onClick = togglePlay, modifier = Modifier.size(64.dp)) {
                    Icon(if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow, if (isPlaying.value) "Pause" else "Play", Modifier.size(48.dp), tint = Color.White)
                }
                IconButton(onClick = { seekBy(10_000) }, content = ComposableSingletonsPlayerScreenKt.forwardIcon)
                if (vm.hasNextPlayable) PlayerButton(Icons.Default.SkipNext, "Next", remember(vm) { NextPlayableAction(vm) })
            }
            Column(Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                // Live-like items show vm.liveNowNext instead of the time/length clock.
                if (item.kind.isLiveLike()) vm.liveNowNext?.let { Text(it, color = gold, fontSize = 13.sp) }
                if (!item.kind.isLiveLike()) Text("${clock(time)} / ${clock(length)}", color = Color.White, fontSize = 12.sp)
            }
        }
        gestureOverlay.value?.let { Text(it, color = Color.White, modifier = Modifier.align(Alignment.Center).background(Color.Black.copy(alpha = .6f)).padding(12.dp)) }
        // Shown only after END_REACHED for the current stream, and only if the view model has a
        // following episode.
        if (ended && vm.hasNextEpisode) {
            Button(
                onClick = vm::nextEpisode,
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = ink),
                content = ComposableSingletonsPlayerScreenKt.playNextEpisodeLabel,
            )
        }
    }
    // An empty onDismissRequest keeps the dialog open until a button is pressed. Continue starts
    // playback and then makes a precise (non-fast) seek to the saved time. Start over deletes the
    // saved position first. Both set resumeAt to 0, which removes the dialog.
    if (resumeAt > 0L) {
        AlertDialog(
            onDismissRequest = {},
            title = ComposableSingletonsPlayerScreenKt.resumeTitle,
            text = { Text("Continue from ${clock(resumeAt)}?") },
            confirmButton = {
                TextButton(onClick = { player.play(); player.setTime(resumeAt, false); resumeAt = 0L }, content = ComposableSingletonsPlayerScreenKt.resumeLabel)
            },
            dismissButton = {
                TextButton(onClick = { positions.edit().remove(key).apply(); player.play(); resumeAt = 0L }, content = ComposableSingletonsPlayerScreenKt.startOverLabel)
            },
        )
    }
}
