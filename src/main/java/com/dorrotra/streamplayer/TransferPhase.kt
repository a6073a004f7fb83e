/*
 * Lists the five phases a transfer can be in, from running to cancelled.
 */
package com.dorrotra.streamplayer

enum class TransferPhase { RUNNING, PROCESSING, COMPLETE, FAILED, CANCELLED }
