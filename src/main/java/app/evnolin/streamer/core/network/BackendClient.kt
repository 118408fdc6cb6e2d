/*
 * Shared constants: the JSON media type for request bodies and the set of state-changing HTTP
 * methods.
 */
package app.evnolin.streamer.core.network

import okhttp3.MediaType.Companion.toMediaType

internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
internal val MUTATING_METHODS = setOf("POST", "PUT", "PATCH", "DELETE")
