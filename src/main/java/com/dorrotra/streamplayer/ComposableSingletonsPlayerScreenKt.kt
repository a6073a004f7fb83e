/*
 * Holds fixed composable lambdas for a video player screen: white icons for back, picture in
 * picture, audio tracks, subtitles, rewind and forward, plus text labels for an audio option, a
 * next-episode action and a resume prompt. Each is a val built once with the object, so every
 * caller gets the same lambda instance rather than a new one per recomposition.
 */
package com.dorrotra.streamplayer

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Internal, so only this module can reach these lambdas; they hold no state and read nothing from
 * callers.
 */
internal object ComposableSingletonsPlayerScreenKt {
  // Dimming scrim shown behind the player controls
  internal val controlsScrim: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.34f)))
  }

  /**
   * The auto-mirrored arrow flips in right-to-left layouts, unlike the other icons here.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
        tint = Color.White)
  }

  internal val pictureInPictureIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.PictureInPictureAlt, contentDescription = "Picture in picture",
        tint = Color.White)
  }

  internal val audioTracksIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Audiotrack, contentDescription = "Audio tracks",
        tint = Color.White)
  }

  /**
   * No receiver, so it can be placed in any composable slot.
   */
  internal val defaultAudioLabel: @Composable () -> Unit = {
    Text(text = "Default audio")
  }

  internal val subtitlesIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Subtitles, contentDescription = "Subtitles",
        tint = Color.White)
  }

  /**
   * 38.dp overrides the Material icon default of 24.dp, making both seek icons larger than the
   * top-bar icons.
   */
  internal val rewindIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Replay10, contentDescription = "Rewind 10 seconds",
        modifier = Modifier.size(38.dp), tint = Color.White)
  }

  internal val forwardIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Forward10, contentDescription = "Forward 10 seconds",
        modifier = Modifier.size(38.dp), tint = Color.White)
  }

  /**
   * The RowScope receiver means this lambda can only be invoked inside a Row-style scope.
   */
  internal val playNextEpisodeLabel: @Composable RowScope.() -> Unit = {
    Text(text = "PLAY NEXT EPISODE")
  }

  /**
   * Unlike the two labels below it, this title takes no receiver.
   */
  internal val resumeTitle: @Composable () -> Unit = {
    Text(text = "Resume playback?")
  }

  internal val resumeLabel: @Composable RowScope.() -> Unit = {
    Text(text = "RESUME")
  }

  internal val startOverLabel: @Composable RowScope.() -> Unit = {
    Text(text = "START OVER")
  }
}
