// Stand-in for LibVLC's Media: the address of what to play; nothing is opened or decoded.
package org.videolan.libvlc

import android.net.Uri

class Media(val libVLC: LibVLC, val uri: Uri)
