/*
 * Problem-details body of an error response; every field may be absent, and ApiException falls
 * back to values chosen by the HTTP status.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ProblemDetailsDto(
    val status: Int? = null,
    val code: String? = null,
    val title: String? = null,
    val message: String? = null,
    val traceId: String? = null,
    val errors: Map<String, List<String>>? = null,
)
