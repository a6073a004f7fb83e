// Stand-in for LibVLC's library handle (the real one loads native code that ends a JVM). It renders nothing.
package org.videolan.libvlc

class LibVLC {
    var released = false
        private set

    fun release() {
        released = true
    }
}
