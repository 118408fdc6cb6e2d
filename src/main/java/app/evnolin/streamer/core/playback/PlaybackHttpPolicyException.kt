/*
 * IOException for disabled cleartext playback, which the classifier maps to HTTP_POLICY.
 */
package app.evnolin.streamer.core.playback

import java.io.IOException

class PlaybackHttpPolicyException : IOException("Cleartext playback disabled")
