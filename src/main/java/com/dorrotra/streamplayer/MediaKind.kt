/*
 * Names the four kinds of media entry: live, movie, series and radio.
 */
package com.dorrotra.streamplayer

enum class MediaKind { LIVE, MOVIE, SERIES, RADIO }
