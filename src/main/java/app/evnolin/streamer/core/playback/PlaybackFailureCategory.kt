/*
 * Failure categories shown to the user, each with the string resource for its message and a retry
 * flag; only CONNECTION and CAPACITY are retryable.
 */
package app.evnolin.streamer.core.playback

import app.evnolin.streamer.R

enum class PlaybackFailureCategory(val messageResId: Int, val retryable: Boolean = false) {
    CONNECTION(R.string.playback_failure_connection, retryable = true),
    AUTHENTICATION(R.string.playback_failure_auth),
    UNAVAILABLE(R.string.playback_failure_unavailable),
    FORMAT(R.string.playback_failure_format),
    CODEC(R.string.playback_failure_codec),
    HTTP_POLICY(R.string.playback_failure_http_policy),
    CAPACITY(R.string.playback_failure_capacity, retryable = true),
    UNKNOWN(R.string.playback_failure_unknown),
}
