// Stand-in for LibVLC's video surface view: an empty frame, since nothing is rendered here.
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context) {
    /** The player whose picture this surface would show. */
    var mediaPlayer: org.videolan.libvlc.MediaPlayer? = null
}
