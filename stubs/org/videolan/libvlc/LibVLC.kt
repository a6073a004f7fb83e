// Stand-in for LibVLC's library handle (the real one loads native code that ends a JVM). It renders nothing.
package org.videolan.libvlc

import android.content.Context

/**
 * The options are kept but never applied, whereas LibVLC passes them to its native engine.
 */
class LibVLC(val context: Context, val options: List<String>? = null) {
    var released = false
        private set

    fun release() {
        released = true
    }
}
