package com.dorrotra.streamplayer

class ProfileContentTypeFunction(
    private val items: List<Profile>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Index is still checked against the list; items carry no content type.
        @Suppress("UNUSED_EXPRESSION")
        items[i]
        // A null content type puts every item in one reuse group.
        return null
    }
}
