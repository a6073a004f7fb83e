/*
 * Holds a movie's descriptive details as strings, each empty when absent.
 */
package com.dorrotra.streamplayer

data class MovieInfo(
    val plot: String = "",
    val genre: String = "",
    val cast: String = "",
    val director: String = "",
    val year: String = "",
    val duration: String = "",
    val rating: String = "",
)
