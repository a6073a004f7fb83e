// Stand-in for LibVLC's MediaPlayer: no renderer, it keeps the player's state (media, playing, time, length,
// volume, tracks) and reports the events a screen listens for.
package org.videolan.libvlc

import org.videolan.libvlc.util.VLCVideoLayout

class MediaPlayer(private val libVLC: LibVLC) {
    class Event(val type: Int, val timeChanged: Long = 0L, val lengthChanged: Long = 0L)

    class TrackDescription(val id: Int, val name: String)

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    private var listener: EventListener? = null
    var media: Media? = null
        set(value) {
            field = value
            isPlaying = false
            time = 0L
        }
    var isPlaying = false
        private set
    var volume = 100
    var time = 0L
        private set

    /** A renderer reads the length from the stream; here it is whatever the host says it is. */
    var length = 0L
        set(value) {
            field = value
            listener?.onEvent(Event(LENGTH_CHANGED, lengthChanged = value))
        }
    var audioTracks: Array<TrackDescription> = emptyArray()
    var spuTracks: Array<TrackDescription> = emptyArray()
    var audioTrack = -1
    var spuTrack = -1
    var attachedLayout: VLCVideoLayout? = null
        private set
    var released = false
        private set

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    fun play() {
        if (media == null) return
        isPlaying = true
        listener?.onEvent(Event(PLAYING))
    }

    fun pause() {
        isPlaying = false
        listener?.onEvent(Event(PAUSED))
    }

    fun stop() {
        isPlaying = false
        listener?.onEvent(Event(STOPPED))
    }

    /**
     * Seeking to or past a nonzero length ends playback at once with END_REACHED. LibVLC reports
     * that only when playback runs to the end.
     */
    fun setTime(time: Long, fast: Boolean) {
        this.time = time
        listener?.onEvent(Event(TIME_CHANGED, timeChanged = time))
        if (length in 1..time) {
            isPlaying = false
            listener?.onEvent(Event(END_REACHED))
        }
    }

    /**
     * Only the layout is used; the other arguments are ignored, unlike LibVLC.
     */
    fun attachViews(layout: VLCVideoLayout, dvr: Any?, subtitles: Boolean, textureView: Boolean) {
        attachedLayout = layout
        layout.mediaPlayer = this
    }

    fun updateVideoSurfaces() = Unit

    fun detachViews() {
        attachedLayout?.mediaPlayer = null
        attachedLayout = null
    }

    fun release() {
        released = true
    }

    companion object {
        const val PLAYING = 0x104
        const val PAUSED = 0x105
        const val STOPPED = 0x106
        const val END_REACHED = 0x109
        const val TIME_CHANGED = 0x10b
        const val LENGTH_CHANGED = 0x111
    }
}
