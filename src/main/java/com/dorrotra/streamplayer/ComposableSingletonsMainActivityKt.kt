/*
 * Holds reusable Compose content blocks that read no local state: labels, icons and icon-plus-text
 * rows for buttons, dialogs, text fields, top bars and list headers. Each block is built once as a
 * private field when the object is first used and is exposed through an internal getter that
 * returns that same instance. Call sites can then hand Compose an identical lambda on every
 * recomposition rather than a new one. The receiver type of each block decides where it fits:
 * plain blocks go in untyped slots, RowScope blocks in row-shaped slots such as button content,
 * LazyItemScope blocks in lazy list items, and the AnimatedVisibilityScope block inside animated
 * content. Fields initialise top to bottom, and one field reads another, so the order of
 * declarations matters.
 */
package com.dorrotra.streamplayer

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, capture-free composable lambdas used by the MainActivity screens.
internal object ComposableSingletonsMainActivityKt {
  /**
   * Root content block, which just calls FdsRoot. It must stay above lambda2071598532, because
   * that field reads this one while the object is being initialised.
   */
  private var lambda1987855973: @Composable () -> Unit = {
    FdsRoot()
  }

  /**
   * Wraps the root block in FdsTheme. Kotlin runs object initialisers in the order they are
   * written, so if this field moved above lambda1987855973 it would capture a field that is still
   * null, and the failure would only appear when the theme invokes it.
   */
  private var lambda2071598532: @Composable () -> Unit = {
    FdsTheme(lambda1987855973)
  }

  /**
   * Uses AnimatedVisibilityScope as its receiver, so it can only be passed where
   * animated-visibility content is expected. Splash gets that scope implicitly, but Splash
   * receives nothing from it here.
   */
  private var lambda456374652: @Composable AnimatedVisibilityScope.() -> Unit = {
    Splash()
  }

  /**
   * This block and lambda1410993796 draw the same text in the same style but are separate
   * instances. Editing one leaves the other screen unchanged, so find the call site through its
   * getter before changing the wording.
   */
  private var lambda770468041: @Composable RowScope.() -> Unit = {
    Text("WATCH DOWNLOADS OFFLINE", color = gold, fontWeight = FontWeight.Black)
  }

  /**
   * Placeholder or label text for an email field. It only draws text, so it adds no input
   * checking.
   */
  private var lambda_1918117502: @Composable () -> Unit = {
    Text("Your email")
  }

  private var lambda1410993796: @Composable RowScope.() -> Unit = {
    Text("WATCH DOWNLOADS OFFLINE", color = gold, fontWeight = FontWeight.Black)
  }

  /**
   * Decorative icon, then a gap, then a label. The row is 18 dp of icon plus 7 dp of spacer before
   * the text starts. The icon has a null contentDescription because the text beside it already
   * names the action for screen readers.
   */
  private var lambda89259910: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Tv, contentDescription = null, modifier = Modifier.size(18.dp), tint = gold)
    Spacer(modifier = Modifier.width(7.dp))
    Text("SWITCH TO TV", color = gold, fontWeight = FontWeight.Black)
  }

  /**
   * Dialog title text in gold and FontWeight.Black, which is weight 900, the heaviest standard
   * weight.
   */
  private var lambda1905341629: @Composable () -> Unit = {
    Text("Use mobile data?", color = gold, fontWeight = FontWeight.Black)
  }

  /**
   * The confirming choice is drawn in ink, while the refusal in lambda_1068210120 uses plain
   * white. Keep the two in step if the dialog's button colours change.
   */
  private var lambda920486057: @Composable RowScope.() -> Unit = {
    Text("YES, DOWNLOAD", color = ink, fontWeight = FontWeight.Black)
  }

  private var lambda_1068210120: @Composable RowScope.() -> Unit = {
    Text("NO", color = Color.White)
  }

  /**
   * A lone icon with no text beside it, so its contentDescription is the only name screen readers
   * get. Keep it set, unlike the decorative icons that sit next to a label.
   */
  private var lambda_491290917: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Download, contentDescription = "My Downloads", modifier = Modifier.size(22.dp), tint = gold)
  }

  /**
   * A smaller version of the TV row in lambda89259910: 17 dp icon, 6 dp gap and 11 sp text. Here
   * the icon also carries a description, so the action is announced even if the text is dropped.
   */
  private var lambda_1198743722: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Tv, contentDescription = "Switch to TV mode", modifier = Modifier.size(17.dp), tint = gold)
    Spacer(modifier = Modifier.width(6.dp))
    Text("TV MODE", color = gold, fontSize = 11.sp, fontWeight = FontWeight.Black)
  }

  /**
   * lambda2038763016 below is identical. Two gold CANCEL labels exist so that each call site owns
   * its own block.
   */
  private var lambda_907455001: @Composable RowScope.() -> Unit = {
    Text("CANCEL", color = gold, fontWeight = FontWeight.Black)
  }

  private var lambda2038763016: @Composable RowScope.() -> Unit = {
    Text("CANCEL", color = gold, fontWeight = FontWeight.Black)
  }

  /**
   * Action label in ink with heavy weight. Changing the product name means editing this string and
   * the related purchase titles separately, because no shared constant ties them together.
   */
  private var lambda_919868731: @Composable RowScope.() -> Unit = {
    Text("CONTACT ACME SUPPORT", color = ink, fontWeight = FontWeight.Black)
  }

  private var lambda1569007342: @Composable RowScope.() -> Unit = {
    Text("BUY NOW — UNLOCK PREMIUM", color = ink, fontWeight = FontWeight.Black)
  }

  /**
   * This and the RESTORE label below use FontWeight.Bold (700) rather than Black, so they read
   * lighter than the primary buttons drawn in ink.
   */
  private var lambda1907430618: @Composable RowScope.() -> Unit = {
    Text("ACTIVATE KEY", color = gold, fontWeight = FontWeight.Bold)
  }

  private var lambda_1608489213: @Composable RowScope.() -> Unit = {
    Text("RESTORE", color = gold, fontWeight = FontWeight.Bold)
  }

  /**
   * Plain acknowledgement label in ink. The RETRY label that follows uses the same style, so
   * swapping one for the other changes only the words.
   */
  private var lambda_328507563: @Composable RowScope.() -> Unit = {
    Text("OK", color = ink, fontWeight = FontWeight.Black)
  }

  private var lambda1753213477: @Composable RowScope.() -> Unit = {
    Text("RETRY", color = ink, fontWeight = FontWeight.Black)
  }

  /**
   * Long secondary label. It sets no maxLines, so on narrow widths it may wrap to a second line
   * instead of being cut off.
   */
  private var lambda1740895623: @Composable RowScope.() -> Unit = {
    Text("CANCEL / CHANGE PLAYLIST", color = gold, fontWeight = FontWeight.Bold)
  }

  /**
   * Field label for a key input, with separate blocks for the two key dialogs in lambda_1484293764
   * and lambda1153565275.
   */
  private var lambda_1575595693: @Composable () -> Unit = {
    Text("License key")
  }

  private var lambda_1185118618: @Composable RowScope.() -> Unit = {
    Text("CANCEL")
  }

  private var lambda_702110997: @Composable () -> Unit = {
    Text("Activate Premium", color = gold, fontWeight = FontWeight.Black)
  }

  private var lambda_1484293764: @Composable () -> Unit = {
    Text("Activation key")
  }

  /**
   * Hint showing the grouped shape a key is expected to have. It is display text only and does not
   * validate or format what the user types.
   */
  private var lambda1153565275: @Composable () -> Unit = {
    Text("ACME-XXXX-XXXX-XXXX")
  }

  private var lambda450353286: @Composable RowScope.() -> Unit = {
    Text("ADD PLAYLIST", fontWeight = FontWeight.Black)
  }

  /**
   * The same Color literal is used for the other delete icon and the DELETE text in
   * lambda_813643330 and lambda_127725286, so delete actions match only as long as all three
   * literals are edited together.
   */
  private var lambda1359802110: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete playlist", modifier = Modifier.size(17.dp), tint = Color(4294937216L))
  }

  private var lambda_789576681: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.List, contentDescription = "Playlists", modifier = Modifier.size(21.dp), tint = Color.White)
  }

  private var lambda_66286248: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Download, contentDescription = "My Downloads", modifier = Modifier.size(21.dp), tint = Color.White)
  }

  private var lambda657004185: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Account", modifier = Modifier.size(22.dp), tint = gold)
  }

  private var lambda1380294618: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings", modifier = Modifier.size(21.dp), tint = Color.White)
  }

  /**
   * White at 65 percent opacity: copy keeps the RGB channels and replaces only alpha. This dims
   * the preview icon next to the full-white toolbar icons.
   */
  private var lambda2103585051: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Tv, contentDescription = "Preview TV mode", modifier = Modifier.size(21.dp), tint = Color.White.copy(alpha = 0.65f))
  }

  /**
   * Receives LazyItemScope, so it is meant to be passed as the content of a lazy list item, here a
   * section heading drawn by SectionTitle.
   */
  private var lambda_875903062: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Explore")
  }

  /**
   * This prompt and its REMOVE/CANCEL blocks are repeated in lambda913090378, lambda1256318001 and
   * lambda_817915153 with the same text and colours. A wording change has to be made in both sets.
   */
  private var lambda_143452072: @Composable () -> Unit = {
    Text("Remove from Continue Watching?")
  }

  /**
   * The Color literal here also appears in lambda1256318001. It differs from the literal used by
   * the playlist and download delete buttons, so the remove actions do not share a colour with
   * them.
   */
  private var lambda_1947429615: @Composable RowScope.() -> Unit = {
    Text("REMOVE", color = Color(4293200148L), fontWeight = FontWeight.Black)
  }

  private var lambda_1663444077: @Composable RowScope.() -> Unit = {
    Text("CANCEL")
  }

  private var lambda_1112992855: @Composable () -> Unit = {
    Text("Buy ACME Premium", color = gold, fontWeight = FontWeight.Black)
  }

  private var lambda_1169487312: @Composable RowScope.() -> Unit = {
    Text("TRY AGAIN", color = ink, fontWeight = FontWeight.Black)
  }

  private var lambda634656676: @Composable RowScope.() -> Unit = {
    Text("CANCEL", color = gold)
  }

  /**
   * A back arrow used as a link to categories. 17 dp icon, 6 dp gap and 10 sp text keep the row
   * compact. The AutoMirrored icon flips in right-to-left layouts, so the arrow always points to
   * the leading edge.
   */
  private var lambda1523030947: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Categories", modifier = Modifier.size(17.dp), tint = gold)
    Spacer(modifier = Modifier.width(6.dp))
    Text("CATEGORIES", color = gold, fontSize = 10.sp, fontWeight = FontWeight.Black)
  }

  /**
   * maxLines = 1 with the default overflow clips the hint at 9 sp instead of wrapping it if the
   * field is narrow.
   */
  private var lambda710873544: @Composable () -> Unit = {
    Text("Search categories", fontSize = 9.sp, maxLines = 1)
  }

  /**
   * Decorative search icon with a null description; the hint text beside it in the field carries
   * the meaning. Sizes vary between variants: 16, 17 and 18 dp, and the default in
   * lambda586462463.
   */
  private var lambda1853221129: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(16.dp))
  }

  private var lambda913090378: @Composable () -> Unit = {
    Text("Remove from Continue Watching?")
  }

  private var lambda1256318001: @Composable RowScope.() -> Unit = {
    Text("REMOVE", color = Color(4293200148L), fontWeight = FontWeight.Black)
  }

  private var lambda_817915153: @Composable RowScope.() -> Unit = {
    Text("CANCEL")
  }

  /**
   * Toolbar icons from here on set no size modifier, so they use Icon's default size rather than
   * the 21 or 22 dp used in the earlier toolbar set.
   */
  private var lambda136593577: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.List, contentDescription = "Playlists", tint = Color.White)
  }

  private var lambda1392297632: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Account", tint = gold)
  }

  private var lambda1245528544: @Composable () -> Unit = {
    Text("Search categories...")
  }

  private var lambda586462463: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }

  /**
   * Header item for a lazy list. The row fills the width and adds 13 dp above and 3 dp below, 16
   * dp of extra height, which sets it apart from the item above while keeping it close to the
   * items it heads.
   */
  private var lambda1729310679: @Composable LazyItemScope.() -> Unit = {
    Row(modifier = Modifier.fillMaxWidth().padding(top = 13.dp, bottom = 3.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
      // The icon and label use two different Color literals, so they can be tuned apart. Null
      // description because the label names the section.
      Icon(imageVector = Icons.Default.VisibilityOff, contentDescription = null, modifier = Modifier.size(17.dp), tint = Color(4288585374L))
      Spacer(modifier = Modifier.width(7.dp))
      // letterSpacing of 1 sp spreads the small 10 sp capitals. Because it is in sp, the spacing
      // scales with the user's font size setting like the text does.
      Text("HIDDEN CATEGORIES", color = Color(4290624957L), fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
    }
  }

  private var lambda_357786886: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.List, contentDescription = "Playlists", tint = Color.White)
  }

  private var lambda305394019: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Account", tint = gold)
  }

  private var lambda666488932: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp))
  }

  private var lambda1112166221: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(17.dp))
  }

  /**
   * Search hint at 11 sp. It has no maxLines, unlike the 9 sp category hint, so a narrow field may
   * wrap it.
   */
  private var lambda_1177310196: @Composable () -> Unit = {
    Text("Search...", fontSize = 11.sp)
  }

  private var lambda_1704764089: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Home, contentDescription = "Home", tint = Color.White)
  }

  private var lambda1716669552: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.AccountCircle, contentDescription = "Account details", tint = gold)
  }

  private var lambda2019556943: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.List, contentDescription = "Playlists", tint = Color.White)
  }

  /**
   * Has a RowScope receiver although it only holds an icon, so it has to go in a row-shaped slot,
   * not in an untyped icon slot like the other toolbar icons. It is dimmed to 65 percent alpha.
   */
  private var lambda734825201: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Logout, contentDescription = "Logout", tint = Color.White.copy(alpha = 0.65f))
  }

  private var lambda1448526566: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = gold)
  }

  private var lambda805972792: @Composable RowScope.() -> Unit = {
    Text("ADD PLAYLIST", fontWeight = FontWeight.Black)
  }

  /**
   * Same icon as lambda1359802110 but at default size, with the shared delete Color literal.
   */
  private var lambda_813643330: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete playlist", tint = Color(4294937216L))
  }

  private var lambda_1810444045: @Composable () -> Unit = {
    Text("Delete playlist?")
  }

  /**
   * Text colour only, with default weight. In contrast, the download delete label in
   * lambda_693335666 uses FontWeight.Black.
   */
  private var lambda_127725286: @Composable RowScope.() -> Unit = {
    Text("DELETE", color = Color(4294937216L))
  }

  private var lambda_1745165736: @Composable RowScope.() -> Unit = {
    Text("CANCEL")
  }

  private var lambda_1289327051: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = gold)
  }

  private var lambda893573674: @Composable RowScope.() -> Unit = {
    Text("ACTIVATE PREMIUM", color = ink, fontSize = 11.sp, fontWeight = FontWeight.Black)
  }

  private var lambda_288366456: @Composable RowScope.() -> Unit = {
    Text("RESTORE / CHANGE DEVICE", color = gold, fontSize = 10.sp, fontWeight = FontWeight.Black)
  }

  /**
   * Status row, not an action: a 17 dp star, a 5 dp gap and a single-line label. maxLines = 1
   * keeps the row one line high even when the space is tight.
   */
  private var lambda703949119: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Star, contentDescription = null, modifier = Modifier.size(17.dp), tint = gold)
    Spacer(modifier = Modifier.width(5.dp))
    Text("PREMIUM ACTIVE", color = gold, fontSize = 10.sp, fontWeight = FontWeight.Black, maxLines = 1)
  }

  /**
   * This and the RESTORE DEVICE label are forced to one line, so the two buttons stay the same
   * height when placed side by side.
   */
  private var lambda1794738950: @Composable RowScope.() -> Unit = {
    Text("ACTIVATE", color = ink, fontSize = 11.sp, fontWeight = FontWeight.Black, maxLines = 1)
  }

  private var lambda1776739812: @Composable RowScope.() -> Unit = {
    Text("RESTORE DEVICE", color = gold, fontSize = 10.sp, fontWeight = FontWeight.Black, maxLines = 1)
  }

  private var lambda_203682755: @Composable RowScope.() -> Unit = {
    Text("ACTIVATE PREMIUM", color = ink, fontWeight = FontWeight.Black)
  }

  private var lambda_1356303291: @Composable RowScope.() -> Unit = {
    Text("RESTORE GOOGLE PLAY PURCHASE", color = gold)
  }

  private var lambda_627533519: @Composable () -> Unit = {
    Text("Purchase email")
  }

  /**
   * Label text only. Nothing in this block limits the code to six digits or to numbers.
   */
  private var lambda1375049352: @Composable () -> Unit = {
    Text("6-digit verification code")
  }

  /**
   * Secondary action in white at 72 percent alpha, a little stronger than the 65 percent icons.
   */
  private var lambda_2102722614: @Composable RowScope.() -> Unit = {
    Text("CHANGE EMAIL", color = Color.White.copy(alpha = 0.72f))
  }

  private var lambda1123618295: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = gold)
  }

  private var lambda150437885: @Composable RowScope.() -> Unit = {
    Text("TRY ONLINE", color = gold, fontSize = 11.sp, fontWeight = FontWeight.Black)
  }

  /**
   * The Color literal here is shared with the download delete icon and text below, linking cancel
   * and delete visually on that screen.
   */
  private var lambda1373874997: @Composable RowScope.() -> Unit = {
    Text("CANCEL", color = Color(4294929259L), fontWeight = FontWeight.Black)
  }

  /**
   * The trash icon, the Delete download? prompt and the DELETE label below form one confirmation
   * set, so colour changes must cover all three literals.
   */
  private var lambda_1263897974: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete download", tint = Color(4294929259L))
  }

  private var lambda2057262869: @Composable () -> Unit = {
    Text("Delete download?")
  }

  private var lambda_693335666: @Composable RowScope.() -> Unit = {
    Text("DELETE", color = Color(4294929259L), fontWeight = FontWeight.Black)
  }

  private var lambda1633826704: @Composable RowScope.() -> Unit = {
    Text("CANCEL")
  }

  /**
   * Three Back rows are built the same way: 166856430 and _829811508 use a 5 dp gap and _491255851
   * uses 4 dp. These gaps are the only difference, so a change meant for every back button must
   * touch all three.
   */
  private var lambda166856430: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = gold)
    Spacer(modifier = Modifier.width(5.dp))
    Text("Back", color = gold)
  }

  private var lambda_829811508: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = gold)
    Spacer(modifier = Modifier.width(5.dp))
    Text("Back", color = gold)
  }

  private var lambda_491255851: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = gold)
    Spacer(modifier = Modifier.width(4.dp))
    Text("Back", color = gold)
  }

  /**
   * Each getter returns its backing field unchanged, so repeated reads give the same lambda
   * instance. Only these internal getters are visible outside the object; the fields behind them
   * are private, and nothing in the object reassigns them.
   */
  internal val `lambda$1987855973`: @Composable () -> Unit
    get() = lambda1987855973

  /**
   * Returns the theme-wrapped root. It is non-null only because lambda1987855973 was initialised
   * first.
   */
  internal val `lambda$2071598532`: @Composable () -> Unit
    get() = lambda2071598532

  /**
   * Typed with the AnimatedVisibilityScope receiver, so the caller must invoke it from
   * animated-visibility content.
   */
  internal val `lambda$456374652`: @Composable AnimatedVisibilityScope.() -> Unit
    get() = lambda456374652

  internal val `lambda$770468041`: @Composable RowScope.() -> Unit
    get() = lambda770468041

  internal val `lambda$_1918117502`: @Composable () -> Unit
    get() = lambda_1918117502

  internal val `lambda$1410993796`: @Composable RowScope.() -> Unit
    get() = lambda1410993796

  internal val `lambda$89259910`: @Composable RowScope.() -> Unit
    get() = lambda89259910

  internal val `lambda$1905341629`: @Composable () -> Unit
    get() = lambda1905341629

  internal val `lambda$920486057`: @Composable RowScope.() -> Unit
    get() = lambda920486057

  internal val `lambda$_1068210120`: @Composable RowScope.() -> Unit
    get() = lambda_1068210120

  internal val `lambda$_491290917`: @Composable () -> Unit
    get() = lambda_491290917

  internal val `lambda$_1198743722`: @Composable RowScope.() -> Unit
    get() = lambda_1198743722

  internal val `lambda$_907455001`: @Composable RowScope.() -> Unit
    get() = lambda_907455001

  internal val `lambda$2038763016`: @Composable RowScope.() -> Unit
    get() = lambda2038763016

  internal val `lambda$_919868731`: @Composable RowScope.() -> Unit
    get() = lambda_919868731

  internal val `lambda$1569007342`: @Composable RowScope.() -> Unit
    get() = lambda1569007342

  internal val `lambda$1907430618`: @Composable RowScope.() -> Unit
    get() = lambda1907430618

  internal val `lambda$_1608489213`: @Composable RowScope.() -> Unit
    get() = lambda_1608489213

  internal val `lambda$_328507563`: @Composable RowScope.() -> Unit
    get() = lambda_328507563

  internal val `lambda$1753213477`: @Composable RowScope.() -> Unit
    get() = lambda1753213477

  internal val `lambda$1740895623`: @Composable RowScope.() -> Unit
    get() = lambda1740895623

  internal val `lambda$_1575595693`: @Composable () -> Unit
    get() = lambda_1575595693

  internal val `lambda$_1185118618`: @Composable RowScope.() -> Unit
    get() = lambda_1185118618

  internal val `lambda$_702110997`: @Composable () -> Unit
    get() = lambda_702110997

  internal val `lambda$_1484293764`: @Composable () -> Unit
    get() = lambda_1484293764

  internal val `lambda$1153565275`: @Composable () -> Unit
    get() = lambda1153565275

  internal val `lambda$450353286`: @Composable RowScope.() -> Unit
    get() = lambda450353286

  internal val `lambda$1359802110`: @Composable () -> Unit
    get() = lambda1359802110

  internal val `lambda$_789576681`: @Composable () -> Unit
    get() = lambda_789576681

  internal val `lambda$_66286248`: @Composable () -> Unit
    get() = lambda_66286248

  internal val `lambda$657004185`: @Composable () -> Unit
    get() = lambda657004185

  internal val `lambda$1380294618`: @Composable () -> Unit
    get() = lambda1380294618

  internal val `lambda$2103585051`: @Composable () -> Unit
    get() = lambda2103585051

  internal val `lambda$_875903062`: @Composable LazyItemScope.() -> Unit
    get() = lambda_875903062

  internal val `lambda$_143452072`: @Composable () -> Unit
    get() = lambda_143452072

  internal val `lambda$_1947429615`: @Composable RowScope.() -> Unit
    get() = lambda_1947429615

  internal val `lambda$_1663444077`: @Composable RowScope.() -> Unit
    get() = lambda_1663444077

  internal val `lambda$_1112992855`: @Composable () -> Unit
    get() = lambda_1112992855

  internal val `lambda$_1169487312`: @Composable RowScope.() -> Unit
    get() = lambda_1169487312

  internal val `lambda$634656676`: @Composable RowScope.() -> Unit
    get() = lambda634656676

  internal val `lambda$1523030947`: @Composable RowScope.() -> Unit
    get() = lambda1523030947

  internal val `lambda$710873544`: @Composable () -> Unit
    get() = lambda710873544

  internal val `lambda$1853221129`: @Composable () -> Unit
    get() = lambda1853221129

  internal val `lambda$913090378`: @Composable () -> Unit
    get() = lambda913090378

  internal val `lambda$1256318001`: @Composable RowScope.() -> Unit
    get() = lambda1256318001

  internal val `lambda$_817915153`: @Composable RowScope.() -> Unit
    get() = lambda_817915153

  internal val `lambda$136593577`: @Composable () -> Unit
    get() = lambda136593577

  internal val `lambda$1392297632`: @Composable () -> Unit
    get() = lambda1392297632

  internal val `lambda$1245528544`: @Composable () -> Unit
    get() = lambda1245528544

  internal val `lambda$586462463`: @Composable () -> Unit
    get() = lambda586462463

  /**
   * Hands out the hidden-categories header row for use as a lazy list item.
   */
  internal val `lambda$1729310679`: @Composable LazyItemScope.() -> Unit
    get() = lambda1729310679

  internal val `lambda$_357786886`: @Composable () -> Unit
    get() = lambda_357786886

  internal val `lambda$305394019`: @Composable () -> Unit
    get() = lambda305394019

  internal val `lambda$666488932`: @Composable () -> Unit
    get() = lambda666488932

  internal val `lambda$1112166221`: @Composable () -> Unit
    get() = lambda1112166221

  internal val `lambda$_1177310196`: @Composable () -> Unit
    get() = lambda_1177310196

  internal val `lambda$_1704764089`: @Composable () -> Unit
    get() = lambda_1704764089

  internal val `lambda$1716669552`: @Composable () -> Unit
    get() = lambda1716669552

  internal val `lambda$2019556943`: @Composable () -> Unit
    get() = lambda2019556943

  internal val `lambda$734825201`: @Composable RowScope.() -> Unit
    get() = lambda734825201

  internal val `lambda$1448526566`: @Composable () -> Unit
    get() = lambda1448526566

  internal val `lambda$805972792`: @Composable RowScope.() -> Unit
    get() = lambda805972792

  internal val `lambda$_813643330`: @Composable () -> Unit
    get() = lambda_813643330

  internal val `lambda$_1810444045`: @Composable () -> Unit
    get() = lambda_1810444045

  internal val `lambda$_127725286`: @Composable RowScope.() -> Unit
    get() = lambda_127725286

  internal val `lambda$_1745165736`: @Composable RowScope.() -> Unit
    get() = lambda_1745165736

  internal val `lambda$_1289327051`: @Composable () -> Unit
    get() = lambda_1289327051

  internal val `lambda$893573674`: @Composable RowScope.() -> Unit
    get() = lambda893573674

  internal val `lambda$_288366456`: @Composable RowScope.() -> Unit
    get() = lambda_288366456

  internal val `lambda$703949119`: @Composable RowScope.() -> Unit
    get() = lambda703949119

  internal val `lambda$1794738950`: @Composable RowScope.() -> Unit
    get() = lambda1794738950

  internal val `lambda$1776739812`: @Composable RowScope.() -> Unit
    get() = lambda1776739812

  internal val `lambda$_203682755`: @Composable RowScope.() -> Unit
    get() = lambda_203682755

  internal val `lambda$_1356303291`: @Composable RowScope.() -> Unit
    get() = lambda_1356303291

  internal val `lambda$_627533519`: @Composable () -> Unit
    get() = lambda_627533519

  internal val `lambda$1375049352`: @Composable () -> Unit
    get() = lambda1375049352

  internal val `lambda$_2102722614`: @Composable RowScope.() -> Unit
    get() = lambda_2102722614

  internal val `lambda$1123618295`: @Composable () -> Unit
    get() = lambda1123618295

  internal val `lambda$150437885`: @Composable RowScope.() -> Unit
    get() = lambda150437885

  internal val `lambda$1373874997`: @Composable RowScope.() -> Unit
    get() = lambda1373874997

  internal val `lambda$_1263897974`: @Composable () -> Unit
    get() = lambda_1263897974

  internal val `lambda$2057262869`: @Composable () -> Unit
    get() = lambda2057262869

  internal val `lambda$_693335666`: @Composable RowScope.() -> Unit
    get() = lambda_693335666

  internal val `lambda$1633826704`: @Composable RowScope.() -> Unit
    get() = lambda1633826704

  internal val `lambda$166856430`: @Composable RowScope.() -> Unit
    get() = lambda166856430

  internal val `lambda$_829811508`: @Composable RowScope.() -> Unit
    get() = lambda_829811508

  /**
   * Last of the back-row getters. Any new block added to this object needs both a private field
   * and a matching internal getter, following the same pattern.
   */
  internal val `lambda$_491255851`: @Composable RowScope.() -> Unit
    get() = lambda_491255851
}
