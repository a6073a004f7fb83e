/*
 * Decides whether a media entry counts as adult content, and provides two Compose dialogs that use
 * ParentalControlStore to manage a 4-digit PIN. The settings dialog creates, changes or disables
 * the PIN. The unlock dialog checks the PIN before one adult title opens. Both dialogs keep their
 * input in remembered state and only call the store when a button is pressed. Every PIN field
 * drops non-digit characters and keeps at most four.
 */
package com.dorrotra.streamplayer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Joins the name, category name and category id into one lowercase string and checks it for any
 * keyword as a substring. For example, category "XXX Movies" becomes "... xxx movies ..." and
 * matches "xxx", so the result is true.
 */
fun MediaEntry.isAdultContent(): Boolean {
    val text = "$name $categoryName $categoryId".lowercase()
    return listOf("adult", "xxx", "18+", "18 plus", "erotic", "porn").any { text.contains(it) }
}

@Composable
fun ParentalControlSettingsDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // This is remembered without keys, so it is read once per dialog. Labels and checks stay fixed
    // while the dialog is open, even after a save or disable.
    val enabled = remember { ParentalControlStore.isEnabled(context) }
    val current = remember { mutableStateOf("") }
    val first = remember { mutableStateOf("") }
    val second = remember { mutableStateOf("") }
    // This one state is the status line for the whole dialog. It starts with a hint that depends
    // on whether a PIN exists, and validation messages replace it.
    val error = remember { mutableStateOf(if (enabled) "PIN is active for Adult / XXX content only." else "Create a 4-digit PIN to protect Adult / XXX content only.") }
    // Keeps only digits, at most four of them.
    fun digits(s: String) = s.filter { it.isDigit() }.take(4)
    // Confirm checks in order: the current PIN (only when enabled), the new PIN's length, then
    // whether the two entries match. It saves and closes only when all checks pass. For example,
    // with a correct current PIN and a new PIN "567", it shows "Enter a 4-digit PIN."
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    if (enabled && !ParentalControlStore.verify(context, current.value)) {
                        error.value = "Current PIN is incorrect."
                    } else if (first.value.length != 4) error.value = "Enter a 4-digit PIN."
                    else if (first.value != second.value) error.value = "PIN confirmation does not match."
                    else { ParentalControlStore.save(context, first.value); onDismiss() }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC400))
            ) { Text(if (enabled) "CHANGE PIN" else "ENABLE", color = Color.Black) }
        },
        dismissButton = {
            if (enabled) TextButton(onClick = {
                if (ParentalControlStore.disable(context, current.value)) onDismiss() else error.value = "Enter the correct current PIN to disable."
            }) { Text("DISABLE") }
            TextButton(onClick = onDismiss) { Text("CANCEL") }
        },
        title = { Text("Parental Control") },
        text = {
            Column {
                // Shows the hint or the latest error above the input fields.
                Text(error.value, color = Color.White.copy(alpha = 0.72f), modifier = Modifier.padding(bottom = 10.dp))
                // The current PIN field appears only when a PIN exists. Both CHANGE PIN and
                // DISABLE read its value.
                if (enabled) OutlinedTextField(current.value, { current.value = digits(it) }, Modifier.fillMaxWidth(), label = { Text("Current PIN") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true)
                OutlinedTextField(first.value, { first.value = digits(it) }, Modifier.fillMaxWidth(), label = { Text(if (enabled) "New PIN" else "4-digit PIN") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true)
                OutlinedTextField(second.value, { second.value = digits(it) }, Modifier.fillMaxWidth(), label = { Text("Confirm PIN") }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), singleLine = true)
            }
        },
        containerColor = Color(0xFF141414)
    )
}

/**
 * Opens one locked title only after ParentalControlStore.verify accepts the entered PIN.
 * Cancelling or dismissing calls onCancel instead.
 */
@Composable
fun ParentalUnlockDialog(onCancel: () -> Unit, onUnlocked: () -> Unit) {
    val context = LocalContext.current
    val pin = remember { mutableStateOf("") }
    // Set when verification fails and cleared on the next edit of the field, so the red message
    // disappears as soon as the user types again.
    val wrong = remember { mutableStateOf(false) }
    // OPEN stays disabled until exactly four digits are entered, so verify is never called with a
    // shorter PIN.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            Button(
                onClick = { if (ParentalControlStore.verify(context, pin.value)) onUnlocked() else wrong.value = true },
                enabled = pin.value.length == 4,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC400))
            ) { Text("OPEN") }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text("CANCEL") } },
        title = { Text("Adult Content Locked") },
        text = {
            Column {
                // The colour and text switch together on the wrong flag: a red retry prompt after
                // a failure, otherwise the dimmed instruction.
                Text(if (wrong.value) "Incorrect PIN. Please try again." else "Enter your 4-digit PIN to open this adult title.", color = if (wrong.value) Color(0xFFFF8A80) else Color.White.copy(alpha = 0.72f))
                // The input filter keeps only digits, at most four, and resets the wrong flag on
                // every change.
                OutlinedTextField(
                    pin.value,
                    { pin.value = it.filter { c -> c.isDigit() }.take(4); wrong.value = false },
                    Modifier.fillMaxWidth(),
                    label = { Text("PIN") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true
                )
            }
        },
        containerColor = Color(0xFF141414)
    )
}
