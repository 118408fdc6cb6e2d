/*
 * Playback lifecycle states, from IDLE through playing to ENDED or ERROR.
 */
package app.evnolin.streamer.core.playback

enum class PlaybackPhase {
    IDLE, PREPARING, BUFFERING, PLAYING, PAUSED, ENDED, ERROR
}
