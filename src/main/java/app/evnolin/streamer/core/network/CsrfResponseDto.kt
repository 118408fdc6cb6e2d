/*
 * Holds one request token string decoded from a serialized response.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CsrfResponseDto(val requestToken: String)
