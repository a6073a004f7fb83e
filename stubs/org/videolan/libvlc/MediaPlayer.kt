// Stand-in for LibVLC's MediaPlayer: no renderer, it keeps the player's state and reports its events.
package org.videolan.libvlc

class MediaPlayer(private val libVLC: LibVLC) {
    class Event(val type: Int)

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    private var listener: EventListener? = null
    var isPlaying = false
        private set
    var volume = 100
    var time = 0L
        private set
    var released = false
        private set

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    fun play() {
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

    fun setTime(time: Long, fast: Boolean) {
        this.time = time
        listener?.onEvent(Event(TIME_CHANGED))
    }

    fun updateVideoSurfaces() = Unit

    fun detachViews() = Unit

    fun release() {
        released = true
    }

    companion object {
        const val PLAYING = 0x104
        const val PAUSED = 0x105
        const val STOPPED = 0x106
        const val TIME_CHANGED = 0x10b
    }
}
