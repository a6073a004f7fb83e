/*
 * Holds fixed composable lambdas for the settings screen. Those with a RowScope receiver are
 * icon-and-label contents for buttons, and those with a LazyItemScope receiver are section
 * headings or notes for lazy list items. As vals of an object, each lambda is created once and
 * reused.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Fixed pieces of content used by the settings screen.
internal object ComposableSingletonsSettingsScreenKt {
  /**
   * Only this icon has a content description; the other icons pass null because the label beside
   * them already names the action.
   */
  val backButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Back",
          tint = gold
      )
      Spacer(modifier = Modifier.width(6.dp))
      Text(text = "BACK",
          color = gold)
  }
  
  /**
   * Headings go through SettingsHeading so every section title shares one style; the receiver
   * limits them to lazy list item content.
   */
  val appearanceHeading: @Composable LazyItemScope.() -> Unit = {
      SettingsHeading("APPEARANCE & THEMES")
  }
  
  val festivalHeading: @Composable LazyItemScope.() -> Unit = {
      SettingsHeading("FESTIVAL THEMES")
  }
  
  /**
   * White at 62% alpha and 12sp make this note dimmer and smaller than the default text.
   */
  val festivalNote: @Composable LazyItemScope.() -> Unit = {
      Text(text = "Choose a festival look yourself. Automatic start/end dates are not active in this test build; your chosen theme stays until you change it.",
          color = Color.White.copy(alpha = 0.62f),
          fontSize = 12.sp)
  }
  
  val downloadNetworkHeading: @Composable LazyItemScope.() -> Unit = {
      SettingsHeading("DOWNLOAD NETWORK")
  }
  
  val deviceHeading: @Composable LazyItemScope.() -> Unit = {
      SettingsHeading("DEVICE")
  }
  
  /**
   * This and the TV content share one layout with white labels, while the back, PIN and cache
   * contents use gold labels.
   */
  val mobileButtonContent: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Default.PhoneAndroid,
          contentDescription = null,
          tint = gold)
      Spacer(modifier = Modifier.width(7.dp))
      Text(text = "MOBILE",
          color = Color.White)
  }
  
  val tvButtonContent: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Default.Tv,
          contentDescription = null,
          tint = gold)
      Spacer(modifier = Modifier.width(7.dp))
      Text(text = "TV",
          color = Color.White)
  }
  
  val privacyHeading: @Composable LazyItemScope.() -> Unit = {
      SettingsHeading("PRIVACY & STORAGE")
  }
  
  /**
   * maxLines = 1 keeps the longer label on a single line, so narrow buttons truncate it rather
   * than growing taller.
   */
  val adultPinButtonContent: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Default.Lock,
          contentDescription = null,
          tint = gold)
      Spacer(modifier = Modifier.width(7.dp))
      Text(text = "ADULT CONTENT PIN",
          color = gold,
          maxLines = 1)
  }
  
  /**
   * This uses the same single-line layout as the PIN content, differing only in its icon and
   * label.
   */
  val clearCacheButtonContent: @Composable RowScope.() -> Unit = {
      Icon(imageVector = Icons.Default.DeleteSweep,
          contentDescription = null,
          tint = gold)
      Spacer(modifier = Modifier.width(7.dp))
      Text(text = "CLEAR TEMP CACHE",
          color = gold,
          maxLines = 1)
  }
}
