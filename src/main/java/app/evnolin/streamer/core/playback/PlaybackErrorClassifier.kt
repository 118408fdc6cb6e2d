/*
 * Maps a Media3 PlaybackException to a PlaybackFailureCategory by checking its cause chain in a
 * fixed order: first the cleartext policy exception, then the first HTTP response code, and only
 * then the exception's own error code. An earlier check always wins, so a 403 wrapped in an IO
 * error is reported as AUTHENTICATION rather than CONNECTION.
 */
package app.evnolin.streamer.core.playback

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource

object PlaybackErrorClassifier {
    fun classify(error: PlaybackException): PlaybackFailureCategory {
        // Starts with the error itself and walks at most 12 links of its causes, so a very deep or
        // cyclic chain cannot loop forever.
        val causes = generateSequence<Throwable>(error) { it.cause }.take(12).toList()
        if (causes.any { it is PlaybackHttpPolicyException }) return PlaybackFailureCategory.HTTP_POLICY
        // Uses the outermost HTTP status in the chain: 503 matches CAPACITY before the 500-and-up
        // branch, 502 becomes CONNECTION, and any other 4xx such as 400 becomes UNAVAILABLE.
        causes.filterIsInstance<HttpDataSource.InvalidResponseCodeException>().firstOrNull()?.responseCode?.let { code ->
            return when (code) {
                401, 403 -> PlaybackFailureCategory.AUTHENTICATION
                404, 410 -> PlaybackFailureCategory.UNAVAILABLE
                429, 503 -> PlaybackFailureCategory.CAPACITY
                in 500..Int.MAX_VALUE, 408 -> PlaybackFailureCategory.CONNECTION
                else -> PlaybackFailureCategory.UNAVAILABLE
            }
        }
        // Reached only when no HTTP status was found; any error code not listed gives UNKNOWN.
        return when (error.errorCode) {
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> PlaybackFailureCategory.CODEC
            PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> PlaybackFailureCategory.CONNECTION
            PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> PlaybackFailureCategory.FORMAT
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> PlaybackFailureCategory.FORMAT
            PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> PlaybackFailureCategory.HTTP_POLICY
            else -> PlaybackFailureCategory.UNKNOWN
        }
    }
}
