/*
 * Renders a support button that opens a WhatsApp chat, plus a footer line showing the number it
 * links to. SupportHelp builds wa.me links and turns them back into a displayable number.
 * NeedHelpWhatsApp first shows the number derived from the bundled default. On each press it asks
 * ControlClient for the current link, updates the footer from that link, then starts a view intent
 * for it. The shared busy, number and note states drive the spinner, the footer and the error line
 * during that sequence.
 */
package com.dorrotra.streamplayer

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import java.net.URLEncoder

/**
 * "Need help? Chat with us on WhatsApp" — opens WhatsApp through a wa.me
 * deep link. The link is fetched from the control server when the button is
 * pressed; the bundled default number is shown until then.
 */
object SupportHelp {

    /** Bundled default operator number (digits only). */
    const val DEFAULT_NUMBER = "15550100123"
    const val FDS_WHATSAPP = "15550100000"

    /** Builds the wa.me deep link: normalizes the number down to digits and
     *  URL-encodes the prefilled message. */
    fun whatsAppUrl(number: String, text: String = "Hi, I need help with FDS Player"): String {
        // Strips spaces, dashes and the plus sign, so "+1 555-0100" becomes "15550100", the form
        // wa.me expects in its path.
        val digits = number.filter { it.isDigit() }
        val encoded = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
        return "https://wa.me/$digits?text=$encoded"
    }

    /** Friendly number shown under the button: "+" followed by the digits. */
    fun displayNumber(waUrl: String): String {
        // Takes the path segment between "wa.me/" and the query, so ".../wa.me/15550100?text=x"
        // yields "+15550100". If "wa.me/" is absent, substringAfter returns the whole string, and
        // digits are gathered from everything before the first "?".
        val digits = waUrl.substringAfter("wa.me/").substringBefore("?").filter { it.isDigit() }
        // Returns an empty string rather than a bare "+" when no digits were found.
        return if (digits.isEmpty()) "" else "+$digits"
    }
}

private val WhatsAppGreen = Color(0xFF25D366)

@Composable
fun NeedHelpWhatsApp(modifier: Modifier = Modifier, tv: Boolean = false) {
    val context = LocalContext.current
    // The client is remembered so that recompositions reuse one instance instead of building a new
    // ControlClient each time.
    val client = remember { ControlClient(context) }
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    // Round-trips the default number through whatsAppUrl and displayNumber, so the initial footer
    // uses the same "+digits" format as numbers fetched later.
    var number by remember {
        mutableStateOf(SupportHelp.displayNumber(SupportHelp.whatsAppUrl(SupportHelp.DEFAULT_NUMBER)))
    }
    var note by remember { mutableStateOf<String?>(null) }

    // Fetches the current support link, then hands it to WhatsApp (or whatever handles the URL).
    fun open() {
        // Ignores presses while a fetch is still running, so repeated clicks launch only one
        // request and one activity.
        if (busy) return
        busy = true
        note = null
        scope.launch {
            val url = client.supportWhatsAppUrl()
            // The footer is updated before the launch attempt, so it shows the fetched number even
            // when no app can open the link.
            number = SupportHelp.displayNumber(url)
            runCatching {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when LocalContext is not
                // an Activity. runCatching turns a failed launch, such as having no handler for
                // the URL, into the note below instead of a crash.
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }.onFailure {
                note = "WhatsApp is not available on this device. Message us from your phone."
            }
            busy = false
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // onFocusChanged sits before clickable because it only observes focusable nodes later in
        // the chain. Focus raises the fill alpha and swaps in a thicker white border, so D-pad
        // focus stays visible.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(WhatsAppGreen.copy(alpha = if (focused) 0.34f else 0.16f))
                .border(
                    if (focused) 3.dp else 1.dp,
                    if (focused) Color.White else WhatsAppGreen.copy(alpha = 0.75f),
                    RoundedCornerShape(50)
                )
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = ::open)
                .padding(
                    horizontal = if (tv) 24.dp else 18.dp,
                    vertical = if (tv) 12.dp else 10.dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner takes the icon's place while busy, which keeps the row's layout roughly
            // stable during the fetch.
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = WhatsAppGreen,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    Icons.Default.SupportAgent,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = WhatsAppGreen
                )
            }
            Spacer(Modifier.width(10.dp))
            Text(
                if (tv) "Need help? WhatsApp us" else "Need help? Chat with us on WhatsApp",
                color = Color.White,
                fontSize = if (tv) 15.sp else 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(5.dp))
        Text(
            "For any help or info  \u2022  WhatsApp $number",
            color = Color.White.copy(alpha = 0.55f),
            fontSize = if (tv) 13.sp else 11.sp,
            textAlign = TextAlign.Center
        )
        // The warning appears only after a failed launch and is cleared again at the next press.
        note?.let {
            Text(
                it,
                color = Color(0xFFFFC400),
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
