/*
 * Serializable language choice pairing a code with its display name.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class LanguageOptionDto(
    val code: String,
    val name: String
)
